/*
 * Maps the eventName string of an incoming host event to a new ObservableEvent subclass instance.
 * ObservableUtils calls getObservableEvent from its observer, then fills in the data and activity
 * reference and calls run(), so this class only decides which handler runs. Each call builds a
 * fresh object, so no event state carries over between dispatches. Names are matched exactly and
 * case-sensitively by the string switch, and any name not listed yields null.
 */
package com.torritor.sy.hotfix.event.factory;

import android.util.Log;

import com.torritor.sy.hotfix.event.PluginCancelAccountEvent;
import com.torritor.sy.hotfix.event.PluginDataReportEvent;
import com.torritor.sy.hotfix.event.PluginDebugEvent;
import com.torritor.sy.hotfix.event.PluginExitAppEvent;
import com.torritor.sy.hotfix.event.PluginFeedBackEvent;
import com.torritor.sy.hotfix.event.PluginFloatPopupDismissEvent;
import com.torritor.sy.hotfix.event.PluginFloatPopupShowEvent;
import com.torritor.sy.hotfix.event.PluginGameBehaviorReportEvent;
import com.torritor.sy.hotfix.event.PluginGameIconShowEvent;
import com.torritor.sy.hotfix.event.PluginGetDeviceIdEvent;
import com.torritor.sy.hotfix.event.PluginGetSdkInfoEvent;
import com.torritor.sy.hotfix.event.PluginInitUserInfoEvent;
import com.torritor.sy.hotfix.event.PluginIsVipEvent;
import com.torritor.sy.hotfix.event.PluginLoginEvent;
import com.torritor.sy.hotfix.event.PluginLogoutEvent;
import com.torritor.sy.hotfix.event.PluginMenuShowEvent;
import com.torritor.sy.hotfix.event.PluginOnBackPressedEvent;
import com.torritor.sy.hotfix.event.PluginOnCreateEvent;
import com.torritor.sy.hotfix.event.PluginOnDestroyEvent;
import com.torritor.sy.hotfix.event.PluginOnPauseEvent;
import com.torritor.sy.hotfix.event.PluginOnRestartEvent;
import com.torritor.sy.hotfix.event.PluginOnResumeEvent;
import com.torritor.sy.hotfix.event.PluginOnStartEvent;
import com.torritor.sy.hotfix.event.PluginOnStopEvent;
import com.torritor.sy.hotfix.event.PluginOpenLinkEvent;
import com.torritor.sy.hotfix.event.PluginPayEvent;
import com.torritor.sy.hotfix.event.PluginPreloadStimulateAdEvent;
import com.torritor.sy.hotfix.event.PluginReportEvent;
import com.torritor.sy.hotfix.event.PluginShowStimulateAdEvent;
import com.torritor.sy.hotfix.event.PluginShowVipWindowEvent;
import com.torritor.sy.hotfix.event.PluginSplashViewEvent;
import com.torritor.sy.hotfix.event.PluginSwitchAccountEvent;

public class ObservableEventFactory {
    /**
     * Returns null for unrecognised names, so every caller must null-check the result. A null
     * eventName would throw NullPointerException at the switch, which ObservableUtils avoids by
     * checking getEventName() before calling.
     */
    public static ObservableEvent getObservableEvent(String eventName) {
        ObservableEvent observableEvent;
        // Logs every lookup, including names that end in the default branch. For an event that
        // gets dropped, this line is the only trace.
        Log.e("sy-sdk-hotfix", "getObservableEvent: " + eventName);
        // A string switch compares with equals, so each name must arrive with exactly the casing
        // shown. For example, "sy-plugin-getSDkInfo" matches, while "sy-plugin-getSdkInfo" falls
        // to default and returns null.
        switch (eventName) {
            case "sy-plugin-getDeviceId":
                observableEvent = new PluginGetDeviceIdEvent();
                break;
            case "sy-plugin-getSDkInfo":
                observableEvent = new PluginGetSdkInfoEvent();
                break;
            case "sy-plugin-login":
                observableEvent = new PluginLoginEvent();
                break;
            case "sy-plugin-initUserInfo":
                observableEvent = new PluginInitUserInfoEvent();
                break;
            case "sy-plugin-logout":
                observableEvent = new PluginLogoutEvent();
                break;
            case "sy-plugin-isVip":
                observableEvent = new PluginIsVipEvent();
                break;
            case "sy-plugin-cancellationAccount":
                observableEvent = new PluginCancelAccountEvent();
                break;
            case "sy-plugin-report":
                observableEvent = new PluginReportEvent();
                break;
            case "sy-plugin-game-behavior-report":
                observableEvent = new PluginGameBehaviorReportEvent();
                break;
            case "sy-plugin-feedback":
                observableEvent = new PluginFeedBackEvent();
                break;
            case "sy-plugin-open-link":
                observableEvent = new PluginOpenLinkEvent();
                break;
            case "sy-plugin-switchAccount":
                observableEvent = new PluginSwitchAccountEvent();
                break;
            case "sy-plugin-pay":
                observableEvent = new PluginPayEvent();
                break;
            // The names sy-plugin-onCreate through sy-plugin-onBackPressed follow Android Activity
            // callback names, and each gets its own no-argument event class.
            case "sy-plugin-onCreate":
                observableEvent = new PluginOnCreateEvent();
                break;
            case "sy-plugin-onStart":
                observableEvent = new PluginOnStartEvent();
                break;
            case "sy-plugin-onResume":
                observableEvent = new PluginOnResumeEvent();
                break;
            case "sy-plugin-onPause":
                observableEvent = new PluginOnPauseEvent();
                break;
            case "sy-plugin-onStop":
                observableEvent = new PluginOnStopEvent();
                break;
            case "sy-plugin-onDestroy":
                observableEvent = new PluginOnDestroyEvent();
                break;
            case "sy-plugin-onRestart":
                observableEvent = new PluginOnRestartEvent();
                break;
            case "sy-plugin-onBackPressed":
                observableEvent = new PluginOnBackPressedEvent();
                break;
            case "sy-plugin-debugMode":
                observableEvent = new PluginDebugEvent();
                break;
            case "sy-plugin-splash-view":
                observableEvent = new PluginSplashViewEvent();
                break;
            case "sy-plugin-showVipCustomerWindow":
                observableEvent = new PluginShowVipWindowEvent();
                break;
            case "sy-plugin-data-report":
                observableEvent = new PluginDataReportEvent();
                break;
            // Showing and dismissing the float popup are separate names and separate classes.
            // Nothing here pairs them, so their order is left to the sender.
            case "sy-plugin-float-popup-show":
                observableEvent = new PluginFloatPopupShowEvent();
                break;
            case "sy-plugin-float-popup-dismiss":
                observableEvent = new PluginFloatPopupDismissEvent();
                break;
            case "sy-plugin-exit-app":
                observableEvent = new PluginExitAppEvent();
                break;
            // These two names contain "get-" but map to PluginGameIconShowEvent and
            // PluginMenuShowEvent. The sender must use the case string, not a name derived from
            // the class.
            case "sy-plugin-get-game-icon-show":
                observableEvent = new PluginGameIconShowEvent();
                break;
            case "sy-plugin-get-game-menu-show":
                observableEvent = new PluginMenuShowEvent();
                break;
            // Both stimulate-ad names build the same class, and only the constructor flag differs:
            // false for this plain name.
            case "sy-plugin-showStimulateAd":
                observableEvent = new PluginShowStimulateAdEvent(false);
                break;
            // Same class with the flag set to true. Another variant would need its own case string
            // with its own flag value rather than a new class.
            case "sy-plugin-showStimulateAdReload":
                observableEvent = new PluginShowStimulateAdEvent(true);
                break;
            // Preloading has its own class, separate from the two show variants above.
            case "sy-plugin-preloadStimulateAd":
                observableEvent = new PluginPreloadStimulateAdEvent();
                break;
            // An unknown name gives null rather than an exception. A name the host sends but this
            // switch lacks is therefore only logged, then skipped by ObservableUtils.
            default:
                observableEvent = null;
                break;
        }
        // The result is a new event with no data or activity set yet. The caller sets both before
        // calling run().
        return observableEvent;
    }
}
