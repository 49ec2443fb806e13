/*
 * Opens a box app through its jump URL when its package is installed. Otherwise it asks the user
 * first, if a fragment-capable activity is in front, and downloads the APK into the app's external
 * Downloads folder. When the download reports completion, downloadFinish opens the system
 * installer through a FileProvider URI. The class also stores the box one-key login auth code and
 * keeps the box login mode parsed from server config.
 */
package com.torritor.sy.sdk.core.fun.box;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.fun.auth.LoginType;
import com.torritor.sy.sdk.core.fun.box.dialog.BoxInstallDialog;
import com.torritor.sy.sdk.core.fun.box.entity.BoxConfig;
import com.torritor.sy.sdk.core.fun.box.entity.BoxIntentEntity;
import com.torritor.sy.sdk.core.http.download.DownloadRunnable;
import com.torritor.sy.sdk.core.http.download.OnProgressListener;
import com.torritor.sy.sdk.core.http.entity.SdkConfig;

import java.io.File;

/**
 * 盒子模块：已安装则跳转盒子，未安装则提示下载并安装；保存盒子一键登录授权码
 */
public class BoxModule implements BoxEvent {
    public static final String TAG = "sy-box";
    public static final String SP_BOX_ONE_KEY_LOGIN_AUTH = "box_one_key_login_auth";

    private final UtilFactory utilFactory;
    /**
     * Null until boxConfigInit runs, or when the server type matches no LoginType. It is volatile
     * so a value set on one thread is seen by readers on another.
     */
    private volatile LoginType boxType;

    public BoxModule(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    public void boxCheckToInstallAndSkip(BoxIntentEntity entity, OnProgressListener listener) {
        BoxConfig config = entity.getBoxConfig();
        Activity activity = utilFactory.activity().getCurrentValidActivity();
        // Installation is judged by the package name held in the box config.
        if (utilFactory.system().checkApplicationIsInstall(utilFactory.application(), config.getPackagePath())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entity.getUrl()));
            // NEW_TASK is required because the start may fall back to the application context,
            // which has no task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            (activity != null ? activity : utilFactory.application()).startActivity(intent);
            return;
        }
        // Without a download URL nothing can be fetched, so the call ends after a log.
        if (TextUtils.isEmpty(config.getBoxDownloadUrl())) {
            Log.w(TAG, "boxCheckToInstallAndSkip: 无下载地址");
            return;
        }
        // The dialog needs a FragmentManager. With no such activity, or no activity at all, the
        // download starts without asking.
        if (activity instanceof FragmentActivity) {
            BoxInstallDialog.createAndShow(((FragmentActivity) activity).getSupportFragmentManager(),
                    config.getBoxName(), v -> download(config, listener));
        } else {
            download(config, listener);
        }
    }

    private void download(BoxConfig config, OnProgressListener listener) {
        File dir = utilFactory.application().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The file is named after the package: com.example.box gives com.example.box.apk. A
        // repeated download for the same box targets the same file.
        File target = new File(dir, config.getPackagePath() + ".apk");
        utilFactory.http().downloadFile(config.getBoxDownloadUrl(), target).start(listener);
    }

    /**
     * 下载完成，调起安装
     */
    public void downloadFinish(File file, DownloadRunnable downloadRunnable) {
        Context context = utilFactory.application();
        try {
            // The authority is the host package name plus .sy.fileprovider and must match a
            // provider declared for the app. Read permission is granted so the installer can open
            // the content URI.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".sy.fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "downloadFinish: 安装失败", e);
            Toast.makeText(context, "安装失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 保存盒子一键登录授权码，供下次盒子登录使用
     */
    public void saveOneKeyLoginAuth(String authCode) {
        utilFactory.activity().putSp(SP_BOX_ONE_KEY_LOGIN_AUTH, authCode);
    }

    @Override
    public LoginType getBoxType() {
        return boxType;
    }

    @Override
    public void boxConfigInit(SdkConfig config) {
        // A missing or unknown login type leaves boxType null.
        boxType = LoginType.select(config.getLoginType());
    }
}
