/*
 * Adapts the framework's platform interface to the WxSdkManager singleton by copying each
 * framework request object into the plugin's matching model and translating each plugin callback
 * and result enum back into framework types. Two fields are shared between calls: initApplication
 * stores the Application and init stores the app key read from manifest meta-data. The login
 * callback reads both, and reportedData reads the app key. They must therefore run before any
 * login result arrives or any report is sent. Most other overrides call the superclass first and
 * then forward the same arguments to the plugin.
 */
package com.torritor.fx.platform.sy.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.torritor.fx.sdk.core.entity.FxAuthInfo;
import com.torritor.fx.sdk.core.entity.FxFeedBackBean;
import com.torritor.fx.sdk.core.entity.FxInitConfig;
import com.torritor.fx.sdk.core.entity.FxPayResult;
import com.torritor.fx.sdk.core.entity.FxResult;
import com.torritor.fx.sdk.core.entity.FxSdkInfo;
import com.torritor.fx.sdk.core.entity.FxUserBean;
import com.torritor.fx.sdk.core.entity.PlatformPayParams;
import com.torritor.fx.sdk.core.entity.Report;
import com.torritor.fx.sdk.core.entity.RequestParams;
import com.torritor.fx.sdk.core.entity.RoleMessage;
import com.torritor.fx.sdk.core.listener.CallbackListener;
import com.torritor.fx.sdk.core.listener.CallbackStatusListener;
import com.torritor.fx.sdk.core.listener.CancellationAccountCallback;
import com.torritor.fx.sdk.core.listener.FxSplashListener;
import com.torritor.fx.sdk.core.listener.InitCallback;
import com.torritor.fx.sdk.core.listener.LoginCallback;
import com.torritor.fx.sdk.core.listener.LogoutCallback;
import com.torritor.fx.sdk.core.listener.OnInnerAdPlayFinishListener;
import com.torritor.fx.sdk.core.listener.OnInnerAdPlayMoreListener;
import com.torritor.fx.sdk.core.listener.OnInnerAdPlayOnReloadListener;
import com.torritor.fx.sdk.core.listener.PayResultListener;
import com.torritor.fx.sdk.core.listener.RegisterCallback;
import com.torritor.fx.sdk.core.listener.RequestOAIDCallback;
import com.torritor.fx.sdk.core.listener.SdkInfoCallback;
import com.torritor.fx.sdk.core.listener.SwitchAccountListener;
import com.torritor.fx.sdk.core.plugin.AbstractPlatformInterface;
import com.torritor.fx.sdk.core.utils.AppUtil;
import com.plugin.sy.base.core.fun.PreloadCallback;
import com.plugin.sy.base.core.fun.extra.SyFeedBackBean;
import com.plugin.sy.base.core.model.PayInfo;
import com.plugin.sy.base.core.model.SyInitConfig;
import com.sy.core.lib.WxSdkManager;
import com.sy.core.lib.listener.OnPluginLoadListener;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseSyPlatform extends AbstractPlatformInterface {
  private final String TAG = "fx-wx-base";
  /**
   * Fetched once when the object is built; every forwarded call in this class goes through this
   * single instance.
   */
  private final WxSdkManager sdkInstance = WxSdkManager.getInstance();
  /**
   * Null until init runs, then the SY_APP_KEY meta-data value, or "" when that key is absent. It
   * travels as the auth extra info on login and as the role message app key on reports.
   */
  private String appkey;
  /**
   * Kept only so the login callback can pass it when reading the game id, secret and channel; null
   * until initApplication has run.
   */
  private Application application;

  /**
   * Copies eight fields into the plugin's request model. Unlike showStimulateAd it does not copy
   * the trade serial number, so a preload carries no order reference.
   */
  @Override
  public void preloadStimulateAd(Activity activity, RequestParams requestParams) {
    super.preloadStimulateAd(activity, requestParams);

    // The plugin has its own RequestParams type with the same name, so it is written fully
    // qualified to keep it apart from the imported framework class.
    com.plugin.sy.base.core.model.RequestParams params =
        new com.plugin.sy.base.core.model.RequestParams()
            .setUserId(requestParams.getUserId())
            .setRoleId(requestParams.getRoleId())
            .setRoleName(requestParams.getRoleName())
            .setServerId(requestParams.getServerId())
            .setServerName(requestParams.getServerName())
            .setAdCodeId(requestParams.getAdCodeId())
            .setRewardAmount(requestParams.getRewardAmount())
            .setRewardName(requestParams.getRewardName());

    sdkInstance.preloadStimulateAd(activity, params);
  }

  /**
   * Picks one of three plugin listener shapes by the runtime type of the framework listener, so a
   * caller receives only the callbacks that its listener interface declares.
   */
  @Override
  public void showStimulateAd(
      Activity activity,
      RequestParams requestParams,
      OnInnerAdPlayFinishListener onInnerAdPlayFinishListener) {
    super.showStimulateAd(activity, requestParams, onInnerAdPlayFinishListener);

    // Same copy as in preload, plus the trade serial number so that the reward can be tied to an
    // order.
    com.plugin.sy.base.core.model.RequestParams params =
        new com.plugin.sy.base.core.model.RequestParams()
            .setUserId(requestParams.getUserId())
            .setRoleId(requestParams.getRoleId())
            .setRoleName(requestParams.getRoleName())
            .setServerId(requestParams.getServerId())
            .setServerName(requestParams.getServerName())
            .setAdCodeId(requestParams.getAdCodeId())
            .setRewardAmount(requestParams.getRewardAmount())
            .setCpTradeSn(requestParams.getCpTradeSn())
            .setRewardName(requestParams.getRewardName());
    // The reload interface is tested first, so a listener that implements both extended interfaces
    // is served by this branch and never receives the extra show, close or video events.
    if (onInnerAdPlayFinishListener instanceof OnInnerAdPlayOnReloadListener) {
      sdkInstance.showStimulateAd(
          activity,
          params,
          new com.plugin.sy.base.core.fun.ad.OnInnerAdPlayOnReloadListener() {

            // The plugin hands over its own preload callback; it is wrapped so the framework
            // listener can check readiness and trigger the show without touching plugin types.
            @Override
            public void reload(PreloadCallback callback) {
              ((OnInnerAdPlayOnReloadListener) onInnerAdPlayFinishListener)
                  .reload(
                      new com.torritor.fx.sdk.core.listener.PreloadCallback() {

                        // Each call asks the plugin callback again, so readiness is current at the
                        // moment of the check, not when the wrapper was made.
                        @Override
                        public boolean isPreloadSuccess() {
                          return callback.isPreloadSuccess();
                        }

                        @Override
                        public void show() {
                          callback.show();
                        }
                      });
            }

            // Converts the plugin's error enum to the framework's enum by constant name.
            @Override
            public void onFailure(Error error) {
              // Stays null when no case matches, so an error constant without a mapping reaches
              // the listener as null instead of being dropped.
              OnInnerAdPlayOnReloadListener.Error value = null;
              switch (error) {
                case NOT_LOGIN:
                  value = OnInnerAdPlayOnReloadListener.Error.NOT_LOGIN;
                  break;
                case NOT_NETWORK:
                  value = OnInnerAdPlayOnReloadListener.Error.NOT_NETWORK;
                  break;
                case AD_NOT_READY:
                  value = OnInnerAdPlayOnReloadListener.Error.AD_NOT_READY;
                  break;
                case INNER_AD_ERROR:
                  value = OnInnerAdPlayOnReloadListener.Error.INNER_AD_ERROR;
                  break;
                default:
                  break;
              }

              ((OnInnerAdPlayOnReloadListener) onInnerAdPlayFinishListener).onFailure(value);
            }

            @Override
            public void playFinish() {
              onInnerAdPlayFinishListener.playFinish();
            }
          });
    } else if (onInnerAdPlayFinishListener instanceof OnInnerAdPlayMoreListener) {
      // Same translation as the reload branch, but it also forwards show, close, video, click,
      // skip and reward events, and failures carry the code and message.
      sdkInstance.showStimulateAd(
          activity,
          params,
          new com.plugin.sy.base.core.fun.ad.OnInnerAdPlayMoreListener() {

            @Override
            public void reload(PreloadCallback callback) {
              ((OnInnerAdPlayMoreListener) onInnerAdPlayFinishListener)
                  .reload(
                      new com.torritor.fx.sdk.core.listener.PreloadCallback() {

                        @Override
                        public boolean isPreloadSuccess() {
                          return callback.isPreloadSuccess();
                        }

                        @Override
                        public void show() {
                          callback.show();
                        }
                      });
            }

            @Override
            public void onAdShow() {
              ((OnInnerAdPlayMoreListener) onInnerAdPlayFinishListener).onAdShow();
            }

            @Override
            public void onAdClose(boolean isRewardArrived) {
              ((OnInnerAdPlayMoreListener) onInnerAdPlayFinishListener).onAdClose(isRewardArrived);
            }

            @Override
            public void onVideoComplete() {
              ((OnInnerAdPlayMoreListener) onInnerAdPlayFinishListener).onVideoComplete();
            }

            @Override
            public void onAdVideoBarClick() {
              ((OnInnerAdPlayMoreListener) onInnerAdPlayFinishListener).onAdVideoBarClick();
            }

            @Override
            public void onVideoError() {
              ((OnInnerAdPlayMoreListener) onInnerAdPlayFinishListener).onVideoError();
            }

            @Override
            public void onSkippedVideo() {
              ((OnInnerAdPlayMoreListener) onInnerAdPlayFinishListener).onSkippedVideo();
            }

            // Maps by constant name like the reload branch; an unmatched constant yields null,
            // while the code and message are passed through unchanged.
            @Override
            public void onFailure(Error error, int code, String message) {
              OnInnerAdPlayMoreListener.Error value = null;
              switch (error) {
                case NOT_LOGIN:
                  value = OnInnerAdPlayMoreListener.Error.NOT_LOGIN;
                  break;
                case NOT_NETWORK:
                  value = OnInnerAdPlayMoreListener.Error.NOT_NETWORK;
                  break;
                case AD_NOT_READY:
                  value = OnInnerAdPlayMoreListener.Error.AD_NOT_READY;
                  break;
                case INNER_AD_ERROR:
                  value = OnInnerAdPlayMoreListener.Error.INNER_AD_ERROR;
                  break;
                default:
                  break;
              }
              ((OnInnerAdPlayMoreListener) onInnerAdPlayFinishListener)
                  .onFailure(value, code, message);
            }

            // Reward arrival is passed on as a separate event from onAdClose's flag; the listener
            // may receive both.
            @Override
            public void onRewardArrived(boolean rewardArrived) {
              ((OnInnerAdPlayMoreListener) onInnerAdPlayFinishListener).onRewardArrived(rewardArrived);
            }

            @Override
            public void playFinish() {
              onInnerAdPlayFinishListener.playFinish();
            }
          });
    } else {
      // A plain listener only learns that playback finished; the method reference adapts
      // playFinish to the plugin's single-method listener.
      sdkInstance.showStimulateAd(
          activity, params, onInnerAdPlayFinishListener::playFinish);
    }
  }

  /**
   * No plugin call is made here; only the superclass behaviour runs.
   */
  @Override
  public void showTip(Context context) {
    super.showTip(context);
  }

  /**
   * Stores the application for the login callback and starts loading the plugin. The outcome is
   * only logged, so a load failure is not reported back and later calls still go to the plugin.
   */
  @Override
  public void initApplication(Application application) {
    this.application = application;
    sdkInstance.launcherPlugin(
        application,
        new OnPluginLoadListener() {
          @Override
          public void onSuccess() {
            Log.w(TAG, "插件加载Success");
          }

          @Override
          public void onFail(String error) {
            Log.e(TAG, "插件加载onFail");
          }
        });
  }

  /**
   * Bridges the plugin's completion lambda to the framework listener's finish.
   */
  @Override
  public void showSplashView(Activity activity, FxSplashListener splashListener) {
    sdkInstance.showSplashView(activity, () -> splashListener.finish());
  }

  /**
   * The passed FxInitConfig is not read. The plugin is always asked to show its splash, and the
   * framework hears about completion only through the callback.
   */
  @Override
  public void init(Activity activity, FxInitConfig config, InitCallback callback) {

    SyInitConfig initConfig = new SyInitConfig().setShowSplash(true);
    sdkInstance.initPluginSdk(
        activity,
        initConfig,
        () -> {
          // Marks the shared user state as initialised before notifying the caller, so code run
          // from initFinish already sees the flag set.
          FxUserBean.getInstance().setIsInit(true);
          callback.initFinish();
        });
    // Assigned after initPluginSdk has been started. Code run by a completion callback that fires
    // before initPluginSdk returns would still see the earlier appkey value.
    appkey = AppUtil.getMetaData(activity, "SY_APP_KEY", "");
  }

  /**
   * Installs one plugin login listener that turns each result into a framework result and auth
   * info; calling this again replaces the earlier registration on the plugin side.
   */
  @Override
  public void setLoginCallback(LoginCallback callback) {
    sdkInstance.setLoginCallBack(
        (result, authInfo, errorMsg, isRestartLogin) -> {
          // Starts as UNKNOWN, so NONE and any constant without a case both arrive as UNKNOWN.
          FxResult value = FxResult.UNKNOWN;
          switch (result) {
            case CANCEL:
              value = FxResult.CANCEL;
              break;
            case FAILURE:
              value = FxResult.FAILURE;
              break;
            case SUCCESS:
              value = FxResult.SUCCESS;
              break;
            case NONE:
              value = FxResult.UNKNOWN;
              break;
          }

          // Stays null when the plugin sends no auth info, as on a cancel or a failure, and the
          // caller receives null.
          FxAuthInfo fxAuthInfo = null;
          if (authInfo != null) {
            String authCode = authInfo.getAuthorizeCode();
            // String.valueOf turns the id into text, so an id of 12345 is sent as "12345".
            String id = String.valueOf(authInfo.getUserId());
            String name = authInfo.getUserName();
            // The app key from init goes in as extra info, and the game id, secret and channel are
            // looked up with the Application stored by initApplication.
            fxAuthInfo =
                new FxAuthInfo(authCode, id, name)
                    .setExtInfo(appkey)
                    .setGameId(params.getGameId(application))
                    .setGameSecret(params.getGameSecret(application))
                    .setChannel(params.getPlatformId(application));
          }

          callback.loginResult(value, fxAuthInfo, errorMsg, isRestartLogin);
        });
  }

  @Override
  public void setRegisterCallback(RegisterCallback callback) {
    sdkInstance.setRegisterCallBack(
        (username, password) -> {
          // Registration is reported as a successful login with no authorisation code. The plugin
          // sends (username, password); only the user name is passed on, the user id is not known.
          FxAuthInfo fxAuthInfo = new FxAuthInfo(null, null, username);
          callback.loginResult(FxResult.SUCCESS, fxAuthInfo, null);
        });
  }

  /**
   * The activity is not used; the plugin opens login on its own.
   */
  @Override
  public void login(Activity activity) {
    sdkInstance.login();
  }

  /**
   * Passes the ids and token straight through; the activity is not used.
   */
  @Override
  @Deprecated
  public void initUserInfo(
      Activity activity, String userId, String serverId, String accessToken) {
    sdkInstance.initUserInfo(userId, serverId, accessToken);
  }

  /**
   * Builds the plugin's PayInfo from the framework pay parameters and reports the outcome through
   * the listener once the plugin answers.
   */
  @Override
  public void pay(Activity activity, PlatformPayParams params, PayResultListener listener) {
    PayInfo payInfo = new PayInfo();
    payInfo.setOrderId(params.getCpTradeNo());
    payInfo.setRoleId(params.getAppRoleId());
    payInfo.setRoleName(params.getAppRoleName());
    payInfo.setServerId(params.getServerId());
    payInfo.setProductId(params.getProductId());
    payInfo.setProductName(params.getProduct());
    payInfo.setNotifyUrl(params.getNotifyUrl());
    payInfo.setRate(params.getExchangeRate());
    // intValue drops any fractional part, so a total fee of 6.99 is sent as an amount of 6.
    payInfo.setAmount(BigDecimal.valueOf(params.getTotalFee().intValue()));
    // The extra field carries the order signature supplied by the caller.
    payInfo.setExtra(params.getSign());
    sdkInstance.pay(
        payInfo,
        (result, message) -> {
          // Starts as NONE, so any plugin result without a case here reaches the listener as NONE.
          FxPayResult fxResult = FxPayResult.NONE;
          switch (result) {
            case SUCCESS:
              fxResult = FxPayResult.SUCCESS;
              break;
            case FAILURE:
              fxResult = FxPayResult.FAILURE;
              break;
            case CANCEL:
              fxResult = FxPayResult.CANCEL;
              break;
          }
          listener.finish(fxResult, message);
        });
  }

  /**
   * Only the report types mapped below are sent; for any other type the method returns before
   * logging or building a role message.
   */
  @Override
  public void reportedData(Report report, RoleMessage roleMessage) {
    com.plugin.sy.base.core.fun.report.Report value = null;
    switch (report) {
        // 进入服务器页面
      case SELECT_SERVER_PAGE:
        value = com.plugin.sy.base.core.fun.report.Report.SELECT_SERVER_PAGE;
        break;
        // 创建角色页面
      case CREATE_ROLE_PAGE:
        value = com.plugin.sy.base.core.fun.report.Report.CREATE_ROLE_PAGE;
        break;
      case CREATE_ROLE:
        value = com.plugin.sy.base.core.fun.report.Report.CREATE_ROLE;
        break;
        // 进入游戏
      case ENTER_GAME:
        value = com.plugin.sy.base.core.fun.report.Report.ENTER_GAME;
        break;
        // 角色升级
      case UPGRADE_LEVEL:
        value = com.plugin.sy.base.core.fun.report.Report.UPGRADE_LEVEL;
        break;
        // 权力提升
      case UPGRADE_POWER:
        value = com.plugin.sy.base.core.fun.report.Report.UPGRADE_POWER;
        break;
      case TOTAL_RECHARGE:
        value = com.plugin.sy.base.core.fun.report.Report.TOTAL_RECHARGE;
        break;
      case FX_TUTORIAL_FINISH:
        value = com.plugin.sy.base.core.fun.report.Report.TUTORIAL_FINISH;
        break;
      case FX_LEVEL_FINISH:
        value = com.plugin.sy.base.core.fun.report.Report.LEVEL_FINISH;
        break;
      case FX_QUEST_FINISH:
        value = com.plugin.sy.base.core.fun.report.Report.QUEST_FINISH;
        break;
      case FX_OPEN_MALL:
        value = com.plugin.sy.base.core.fun.report.Report.OPEN_MALL;
        break;
      // An unmapped report type ends the call here, so nothing is logged or sent for it.
      default:
        return;
    }
    Log.i("fx-baseSyPlatform", "reportedData: " + report);
    // Copies the whole framework role message into the plugin model and adds the app key stored by
    // init, which is null if init has not run.
    com.plugin.sy.base.core.model.RoleMessage roleMsg =
        new com.plugin.sy.base.core.model.RoleMessage()
            .setAppKey(appkey)
            .setRoleId(roleMessage.getRoleId())
            .setRoleName(roleMessage.getRoleName())
            .setServerId(roleMessage.getServerId())
            .setServerName(roleMessage.getServerName())
            .setLevel(roleMessage.getLevel())
            .setGuild(roleMessage.getGuild())
            .setMoney(roleMessage.getMoney())
            .setBattlePower(roleMessage.getBattlePower())
            .setTotalRecharge(roleMessage.getTotalRecharge())
            .setAccessToken(roleMessage.getAccessToken())
            .setVipLevel(roleMessage.getVipLevel())
            .setServerCreatedTime(roleMessage.getServerCreatedTime())
            .setTurnLevel(roleMessage.getTurnLevel())
            .setProfessionId(roleMessage.getProfessionId())
            .setProfessionName(roleMessage.getProfessionName())
            .setGameRoleSum(roleMessage.getFxGameroleSum())
            .setSectionType(roleMessage.getFxSectionType())
            .setMainSectionNo(roleMessage.getFxMainSectionNo())
            .setSectionValue(roleMessage.getFxSectionValue())
            .setSectionName(roleMessage.getFxSectionName())
            .setSectionId(roleMessage.getFxSectionId())
            .setSectionSum(roleMessage.getFxSectionSum())
            .setQuestType(roleMessage.getFxQuestType())
            .setQuestId(roleMessage.getFxQuestId())
            .setQuestValue(roleMessage.getFxQuestValue())
            .setQuestName(roleMessage.getFxQuestName())
            .setShopId(roleMessage.getFxShopId())
            .setLevelItemType(roleMessage.getFxLevelItemType())
            .setLevelItemId(roleMessage.getFxLevelItemId());

    sdkInstance.report(value, roleMsg);
  }

  /**
   * Logs the event map as JSON, then hands it to the plugin. Any throwable from logging or
   * forwarding is caught and printed, so a failing report never reaches the caller.
   */
  @Override
  public void reportGameBehaviorEvent(Map<String, Object> params) {
    // A null map is logged as "null", and copying it into a new HashMap then throws, so that case
    // ends in the catch block.
    try {
      Log.i("fx-baseSyPlatform", "reportGameBehaviorEvent: " + new Gson().toJson(params));
      // Any Map type other than a HashMap is copied into one.
      sdkInstance.reportGameBehaviorEvent(
          params instanceof HashMap ? (HashMap<String, Object>) params : new HashMap<>(params));
    } catch (Throwable throwable) {
      Log.e("fx-baseSyPlatform", "reportGameBehaviorEvent error");
      throwable.printStackTrace();
    }
  }

  @Override
  public void exitApp(Activity activity) {
    sdkInstance.exitApp(activity);
  }

  /**
   * Both method references are bound when this runs, so a null listener throws a
   * NullPointerException here, not when the plugin later fires the callback.
   */
  @Override
  public void setLogoutCallback(LogoutCallback logoutCallback) {
    super.setLogoutCallback(logoutCallback);
    sdkInstance.setLogoutCallBack(logoutCallback::logout);
  }

  @Override
  public void setSwitchingAccountListener(SwitchAccountListener listener) {
    super.setSwitchingAccountListener(listener);
    // Only the positive switch outcome is wired; the plugin calls switchAccountYes on the
    // framework listener.
    sdkInstance.setSwitchAccountCallback(listener::switchAccountYes);
  }

  @Override
  public void switchingAccount(Activity activity) {
    super.switchingAccount(activity);
    sdkInstance.switchAccount();
  }

  @Override
  public void onShowFloatWidget(Activity activity) {
    super.onShowFloatWidget(activity);
    sdkInstance.floatPopupShow(activity);
  }

  @Override
  public void onCloseFloatWidget() {
    super.onCloseFloatWidget();
    sdkInstance.floatPopupDismiss();
  }

  /**
   * Forwards the VIP check and relays the plugin's boolean through the listener's invoke.
   */
  @Override
  public void isVIP(CallbackListener<Boolean> callbackListener) {
    super.isVIP(callbackListener);
    sdkInstance.isVip(callbackListener::invoke);
  }

  /**
   * The context must be an Activity, because the cast below throws ClassCastException for any
   * other Context.
   */
  @Override
  public void showVIPCustomerWindow(Context context) {
    super.showVIPCustomerWindow(context);
    sdkInstance.showVIPCustomerWindow((Activity) context);
  }

  /**
   * The context is not passed to the plugin; the OAID it returns is relayed through the callback's
   * invoke.
   */
  @Override
  public void getDeviceId(Context context, RequestOAIDCallback callback) {
    super.getDeviceId(context, callback);
    sdkInstance.getOAID(callback::invoke);
  }

  @Override
  public void logout(boolean bySdk) {
    super.logout(bySdk);
    // The second argument is always true; only bySdk varies with the caller.
    sdkInstance.logout(bySdk, true);
  }

  /**
   * Rebuilds the plugin's SDK info as an FxSdkInfo, field by field, and passes the success flag
   * and message through unchanged.
   */
  @Override
  public void getSDkInfo(SdkInfoCallback callback) {
    super.getSDkInfo(callback);

    sdkInstance.getSDkInfo(
        (isSuccess, sdkInfo, message) -> {
          // sdkInfo is read without a null check, so this relies on the plugin supplying an object
          // in both the success and the failure case.
          FxSdkInfo fxSdkInfo =
              new FxSdkInfo()
                  .setAppKey(sdkInfo.getAppKey())
                  .setChannel(sdkInfo.getChannel())
                  .setInIp(sdkInfo.getInIp())
                  .setDeviceType(sdkInfo.getDeviceType())
                  .setNetwork(sdkInfo.getNetwork())
                  .setOp(sdkInfo.getOp())
                  .setOs(sdkInfo.getOs())
                  .setOsVersion(sdkInfo.getOsVersion())
                  .setGameVersion(sdkInfo.getGameVersion())
                  .setSdkVersion(sdkInfo.getSdkVersion())
                  .setIdfv(sdkInfo.getIdfv())
                  .setAndroidId(sdkInfo.getAndroidId())
                  .setImei(sdkInfo.getImei())
                  .setIdfa(sdkInfo.getIdfa())
                  .setOaid(sdkInfo.getOaid())
                  .setExtra(sdkInfo.getExtra());
          callback.loadMsg(isSuccess, fxSdkInfo, message);
        });
  }

  /**
   * Sends only the server and role identity and the role creation time. Unlike reportedData, no
   * app key or other role fields are copied.
   */
  @Override
  public void cancellationAccount(RoleMessage roleMessage, CancellationAccountCallback callback) {
    super.cancellationAccount(roleMessage, callback);

    com.plugin.sy.base.core.model.RoleMessage roleMsg =
        new com.plugin.sy.base.core.model.RoleMessage();
    roleMsg.setServerId(roleMessage.getServerId());
    roleMsg.setServerName(roleMessage.getServerName());
    roleMsg.setRoleId(roleMessage.getRoleId());
    roleMsg.setRoleName(roleMessage.getRoleName());
    roleMsg.setRoleCreateTime(roleMessage.getRoleCreateTime());
    // The result code and message pass through unchanged to the framework callback.
    sdkInstance.cancellationAccount(roleMsg, (code, message) -> callback.cancellationAccountResult(code, message));
  }

  /**
   * The app key comes from the caller, not from the stored field. Success data and failure codes
   * are relayed as they arrive.
   */
  @Override
  public void setGameMenuShowCallback(
      String appKey, CallbackStatusListener<HashMap<String, Object>> callbackListener) {
    sdkInstance.setGameMenuShowCallback(
        appKey,
        new com.sy.core.lib.listener.CallbackStatusListener<HashMap<String, Object>>() {
          @Override
          public void success(HashMap<String, Object> data) {
            callbackListener.success(data);
          }

          @Override
          public void fail(String errorCode, String message) {
            callbackListener.fail(errorCode, message);
          }
        });
  }

  @Override
  public void submitFeedback(FxFeedBackBean fxFeedBackBean, CallbackStatusListener<String> callbackListener) {
    // Copies the five feedback fields into the plugin's bean; the images object is handed over as
    // is.
    SyFeedBackBean bean = new SyFeedBackBean()
      .setType(fxFeedBackBean.getType())
      .setContent(fxFeedBackBean.getContent())
      .setContact(fxFeedBackBean.getContact())
      .setImages(fxFeedBackBean.getImages())
      .setExtra(fxFeedBackBean.getExtra());

    sdkInstance.submitFeedback(
      bean,
      new com.sy.core.lib.listener.CallbackStatusListener<String>() {
        @Override
        public void success(String msg) {
          callbackListener.success(msg);
        }

        @Override
        public void fail(String errorCode, String message) {
          callbackListener.fail(errorCode, message);
        }
      });
  }

  /**
   * Same relay as the menu callback, applied to the icon display event.
   */
  @Override
  public void setGameIconShowCallback(
      String appKey, CallbackStatusListener<HashMap<String, Object>> callbackListener) {
    sdkInstance.setGameIconShowCallback(
        appKey,
        new com.sy.core.lib.listener.CallbackStatusListener<HashMap<String, Object>>() {

          @Override
          public void success(HashMap<String, Object> data) {
            callbackListener.success(data);
          }

          @Override
          public void fail(String errorCode, String message) {
            callbackListener.fail(errorCode, message);
          }
        });
  }

  /**
   * Event type and data go to the plugin unchanged, and the plugin's string result or error is
   * relayed.
   */
  @Override
  public void dataReport(
      String appKey,
      String eventType,
      HashMap<String, Object> eventData,
      CallbackStatusListener<String> callbackListener) {
    sdkInstance.dataReport(
        appKey,
        eventType,
        eventData,
        new com.sy.core.lib.listener.CallbackStatusListener<String>() {

          @Override
          public void success(String msg) {
            callbackListener.success(msg);
          }

          @Override
          public void fail(String errorCode, String message) {
            callbackListener.fail(errorCode, message);
          }
        });
  }

  /**
   * The URL and parameter map go to the plugin unchanged; the listener gets the plugin's success
   * message or error code and message.
   */
  @Override
  public void openLink(
      String url, HashMap<String, Object> params, CallbackStatusListener<String> listener) {
    sdkInstance.openLink(
        url,
        params,
        new com.sy.core.lib.listener.CallbackStatusListener<String>() {
          @Override
          public void success(String msg) {
            listener.success(msg);
          }

          @Override
          public void fail(String errorCode, String message) {
            listener.fail(errorCode, message);
          }
        });
  }

  /**
   * Each lifecycle hook runs the superclass first and then passes the same activity to the plugin,
   * so framework state is updated before the plugin sees the event.
   */
  @Override
  public void onPause(Activity activity) {
    super.onPause(activity);
    sdkInstance.onPause(activity);
  }

  @Override
  public void onResume(Activity activity) {
    super.onResume(activity);
    sdkInstance.onResume(activity);
  }

  @Override
  public void onDestroy(Activity activity) {
    super.onDestroy(activity);
    sdkInstance.onDestroy(activity);
  }

  @Override
  public void onStop(Activity activity) {
    super.onStop(activity);
    sdkInstance.onStop(activity);
  }

  /**
   * The saved state bundle goes only to the superclass; the plugin receives just the activity.
   */
  @Override
  public void onCreate(Activity activity, Bundle savedInstanceState) {
    super.onCreate(activity, savedInstanceState);
    sdkInstance.onCreate(activity);
  }

  @Override
  public void onStart(Activity activity) {
    super.onStart(activity);
    sdkInstance.onStart(activity);
  }

  @Override
  public void onRestart(Activity activity) {
    super.onRestart(activity);
    sdkInstance.onRestart(activity);
  }

  @Override
  public void onNewIntent(Activity activity, Intent intent) {
    super.onNewIntent(activity, intent);
    sdkInstance.onNewIntent(activity, intent);
  }

  /**
   * Results and permission answers are forwarded whole, so the plugin can match its own request
   * codes.
   */
  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    super.onActivityResult(activity, requestCode, resultCode, data);
    sdkInstance.onActivityResult(activity, requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(
      Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    sdkInstance.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
  }

  @Override
  public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    super.onConfigurationChanged(activity, newConfig);
    sdkInstance.onConfigurationChanged(activity, newConfig);
  }

  @Override
  public void onBackPressed(Activity activity) {
    super.onBackPressed(activity);
    sdkInstance.onBackPressed(activity);
  }
}
