package com.torritor.sy.sdk.core.fun.box.bt;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.torritor.lib.jsbridge.SyHandler;
import com.torritor.lib.jsbridge.SyWebView;
import com.torritor.lib.jsbridge.register.DataBody;
import com.torritor.lib.jsbridge.register.ToJson;
import com.torritor.lib.jsbridge.register.WebBridgeObserver;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.fun.box.BoxModule;
import com.torritor.sy.sdk.core.fun.box.BtBoxWebApi;
import com.torritor.sy.sdk.core.fun.box.entity.BoxConfig;
import com.torritor.sy.sdk.core.fun.box.entity.BoxIntentEntity;
import com.torritor.sy.sdk.core.fun.box.entity.SyWebBoxEntity;
import com.torritor.sy.sdk.core.fun.box.listener.GameBoxFactory;
import com.torritor.sy.sdk.core.http.download.DownloadRunnable;
import com.torritor.sy.sdk.core.http.download.OnProgressListener;
import com.torritor.sy.sdk.core.web.WebFragment;

import java.io.File;

/**
 * bt盒子代理
 */
public class BtBox implements OnProgressListener, WebBridgeObserver {
    public static final String TAG = "sy-box-" + "bt";

    public static final String BT_BOX_PACKAGE = "com.torritor.bt.box";
    public static final String BOX_NAME = "变态猫游戏";
    /**
     * Only LOGIN is used through Factory. The other links are base URIs that download extends with
     * query parameters.
     */
    public static final Uri BT_BOX_LOGIN = Uri.parse("wxbt://com.torritor.bt.box/app/login");
    public static final Uri BT_BOX_GIFT = Uri.parse("wxbt://com.torritor.bt.box/app/moreGift");
    public static final Uri BT_BOX_GAME_DETAIL = Uri.parse("wxbt://com.torritor.bt.box/app/gameDetail?");
    public static final Uri BT_BOX_MAIN = Uri.parse("wxbt://com.torritor.bt.box/app/main?");

    private final BoxModule boxModule;
    private final Activity activity;
    /**
     * Stays null when the activity constructor is given no fragment, but boxOneKeyLoginFailure
     * uses it.
     */
    private WebFragment webFragment = null;
    private final BtBoxWebApi btBoxWebApi;
    private final UtilFactory utilFactory;

    public BtBox(BoxModule boxModule, Activity activity, WebFragment webFragment, SyWebView syWebView, UtilFactory utilFactory) {
        this.boxModule = boxModule;
        this.activity = activity;
        if (webFragment != null) {
            this.webFragment = webFragment;
        }
        // A generated proxy that the download callbacks use to call into the page.
        this.btBoxWebApi = syWebView.create(BtBoxWebApi.class);
        this.utilFactory = utilFactory;
    }

    public BtBox(BoxModule boxModule, WebFragment webFragment, SyWebView syWebView, UtilFactory utilFactory) {
        this.boxModule = boxModule;
        this.webFragment = webFragment;
        // Takes the activity from the fragment at construction, so the fragment must already be
        // attached.
        this.activity = webFragment.getActivity();
        this.btBoxWebApi = syWebView.create(BtBoxWebApi.class);
        this.utilFactory = utilFactory;
    }

    private void download(Uri boxUri, SyWebBoxEntity data, boolean isAddRoutePath) {
        String appKey = data.getAppKey();
        // When the page sends no appKey, the SDK's own key is used instead.
        if (TextUtils.isEmpty(appKey)) {
            appKey = utilFactory.base().appKey();
        }
        //交给模块去下载和打开
        BoxConfig config = new BoxConfig();
        config.setBoxName(BOX_NAME);
        config.setPackagePath(BT_BOX_PACKAGE);
        config.setBoxDownloadUrl(data.getBoxUrl());
        BoxIntentEntity entity = new BoxIntentEntity();
        // The URL is first set to the bare link and replaced further down with the one carrying
        // query parameters.
        entity.setBoxConfig(config).setAppKey(appKey).setUrl(boxUri.toString());
        Uri.Builder builder = boxUri.buildUpon();
        // Only boxOneKeySkipRoute passes true, so only that route forwards the page's routePath.
        if (isAddRoutePath) {
            builder.appendQueryParameter("routePath", data.getRoutePath());
        }
        String appName = utilFactory.base().appName();
        String packageName = activity.getPackageName();
        String url = builder
                .appendQueryParameter("appKey", appKey)
                .appendQueryParameter("appName", appName)
                .appendQueryParameter("pkgName", packageName).build().toString();
        entity.setUrl(url);
        //开始下载或者启动
        boxModule.boxCheckToInstallAndSkip(entity, this);
    }

    @SyHandler("gameDetail2sdk")
    public void gameDetail(@ToJson SyWebBoxEntity data) {
        Log.d(TAG, "gameDetail: ");
        download(BT_BOX_GAME_DETAIL, data, false);
    }

    @SyHandler("moreGift2sdk")
    public void toBoxGiftPage(@ToJson SyWebBoxEntity data) {
        Log.d(TAG, "toBoxGiftPage: ");
        download(BT_BOX_GIFT, data, false);
    }

    @SyHandler("boxMainPage2sdk")
    public void toBoxMainPage(@ToJson SyWebBoxEntity data) {
        Log.d(TAG, "toBoxMainPage: ");
        download(BT_BOX_MAIN, data, false);
    }

    @SyHandler("boxSkipAnyPage2Sdk")
    public void boxOneKeySkipRoute(@ToJson SyWebBoxEntity data) {
        Log.d(TAG, "boxOneKeySkipRoute: ");
        // Opens the main page, but adds routePath so the box can route to the requested page.
        download(BT_BOX_MAIN, data, true);
    }

    @SyHandler("boxLoginFail2Sdk")
    public void boxOneKeyLoginFailure(@DataBody String reason) {
        Log.i(TAG, "handler: boxLoginFail2Sdk" + reason);
        // Tells the user that login failed and closes the web fragment.
        Toast.makeText(webFragment.getActivity(), "登录失败，请重新执行登录操作", Toast.LENGTH_SHORT).show();
        webFragment.finish();
    }

    /**
     * Starts at -1 so the first callback always passes, even a progress of 0. It is volatile
     * because the callback and the value it reads may run on different threads.
     */
    private volatile int lastIntProgress = -1;

    @Override
    public void downloadProgress(double progress) {
        // Truncation groups fractions into whole percents, so 42.1 and 42.9 both become 42 and the
        // second is dropped.
        int intProgress = (int) progress;
        //去除重复
        if (lastIntProgress == intProgress) {
            return;
        }
        lastIntProgress = intProgress;
        String showStr = "";
        //显示1%进度
        if (progress == 0) {
            showStr = "盒子下载中，当前进度0%";
        } else if (progress < 1) {
            showStr = "盒子下载中，当前进度1%";
        } else {
            // Any value of 100 or more is shown as 100%.
            if (progress < 100) {
                showStr = "盒子下载中，当前进度" + intProgress + "%";
            } else {
                showStr = "盒子下载中，当前进度100%";
            }
        }
        Log.d(TAG, "downloadProgress: " + showStr);
        String finalShowStr = showStr;
        // Posted to the UI handler so that the call into the page runs on the main thread.
        com.torritor.sy.sdk.core.utils.sync.SyHandler.getUi().post(() -> btBoxWebApi.btBoxDownloadProgress(finalShowStr));
    }

    @Override
    public void downloadFinish(File file, DownloadRunnable downloadTask) {
        // Hands the file and task back to BoxModule, which started the download.
        boxModule.downloadFinish(file, downloadTask);
    }

    /**
     * Lets callers check the installed state and read the box's fixed values without building a
     * BtBox.
     */
    public static class Factory implements GameBoxFactory {
        @Override
        public boolean isInstall() {
            return SyGlobalUtils.syUtil().checkApplicationIsInstall(BT_BOX_PACKAGE);
        }

        @Override
        public Uri getOneKeyLoginBoxUrl() {
            return BT_BOX_LOGIN;
        }

        @Override
        public String getBoxName() {
            return BOX_NAME;
        }

        @Override
        public String getBoxPackage() {
            return BT_BOX_PACKAGE;
        }
    }
}
