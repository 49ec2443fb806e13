/*
 * Names the moments at which Lifecycle.invoke calls annotated methods; a method runs only when its
 * annotation value equals the type passed in.
 */
package com.torritor.sy.sdk.core.utils.lifecycle;

/**
 * Activity callbacks a {@link SyLifecycle} method can listen to; initActivity is the SDK's
 * init(Activity).
 */
public enum SyLifeType {
    onCreate,
    onStart,
    onResume,
    onPause,
    onStop,
    onRestart,
    onDestroy,
    onNewIntent,
    onActivityResult,
    onRequestPermissionsResult,
    onConfigurationChanged,
    onBackPressed,
    initActivity
}
