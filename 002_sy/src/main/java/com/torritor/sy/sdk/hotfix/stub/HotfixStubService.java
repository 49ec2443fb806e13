/*
 * A Service that does nothing by default; its lifecycle callbacks forward to protected dispatch
 * hooks that subclasses can override. The default hooks do nothing, start returns
 * START_NOT_STICKY, bind returns no binder and unbind returns the base result. The nested
 * subclasses add nothing and differ only by class name.
 */
package com.torritor.sy.sdk.hotfix.stub;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HotfixStubService extends Service {

  public static final String EXTRA_TARGET_CLASS = "hotfix_target_service_class";
  public static final String EXTRA_TARGET_BUNDLE = "hotfix_target_service_bundle";

  @Override public void onCreate() {
    super.onCreate();
    // The hook runs after the base onCreate, while onDestroy runs its hook before the base
    // teardown.
    dispatchOnCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    return dispatchOnStartCommand(intent, flags, startId);
  }

  @Override public IBinder onBind(Intent intent) {
    // A null binder from the default hook means binding yields no interface.
    return dispatchOnBind(intent);
  }

  @Override public boolean onUnbind(Intent intent) {
    // Android calls onRebind only after onUnbind returned true, and the base default returns
    // false.
    return dispatchOnUnbind(intent);
  }

  @Override public void onRebind(Intent intent) {
    super.onRebind(intent);
    dispatchOnRebind(intent);
  }

  @Override public void onDestroy() {
    dispatchOnDestroy();
    super.onDestroy();
  }

  @Override public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);
  }

  @Override public void onLowMemory() {
    super.onLowMemory();
  }

  @Override public void onTrimMemory(int level) {
    super.onTrimMemory(level);
  }

  protected void dispatchOnCreate() {
  }

  protected int dispatchOnStartCommand(Intent intent, int flags, int startId) {
    // The system will not restart the service if it is killed after this start.
    return Service.START_NOT_STICKY;
  }

  protected IBinder dispatchOnBind(Intent intent) {
    return null;
  }

  protected boolean dispatchOnUnbind(Intent intent) {
    return super.onUnbind(intent);
  }

  protected void dispatchOnRebind(Intent intent) {
  }

  protected void dispatchOnDestroy() {
  }

  /**
   * Each nested class is a separate Service type whose behavior is the same as the base.
   */
  public static class Main01 extends HotfixStubService {
  }

  public static class Main02 extends HotfixStubService {
  }

  public static class Process01 extends HotfixStubService {
  }

  public static class Process02 extends HotfixStubService {
  }

  public static class Process03 extends HotfixStubService {
  }

  public static class Foreground01 extends HotfixStubService {
  }
}
