/*
 * Shows a debug information dialog listing the app key, login state and user, server host, login
 * and pay URLs, emulator flag, several system properties and the debug environment. show does
 * nothing when SyGlobalUtils has no debug config; with a FragmentActivity it goes through the
 * support fragment manager, otherwise it shows a plain AlertDialog. Both paths build the dialog
 * with makeDialog.
 */
package com.torritor.sy.sdk.core.fun;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.core.listener.DebugConfig;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;

@SuppressWarnings("deprecation")
public class UriTipDialog extends DialogFragment {


    /**
     * Reads all values from SyGlobalUtils each time it is called, so a dialog built later reflects
     * the current login state and URLs; it requires a non-null debug config, which show checks
     * first.
     */
    private static AlertDialog makeDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        TextView textView = new TextView(context);
        String message;
        DebugConfig config = SyGlobalUtils.instance().getDebugConfig();
        String host = SyGlobalUtils.syUtil().config().webUrl().getHost(ReqServer.SY_SERVER);
        String loginUrl = SyGlobalUtils.syUtil().config().webUrl().get(URLType.LOGIN);
        String payUrl = SyGlobalUtils.syUtil().config().webUrl().get(URLType.PAY);
        boolean isLogin = SyGlobalUtils.syUtil().config().isLogin();
        SyUserInfo userInfo = SyGlobalUtils.syUtil().config().getUserInfo();
        // A missing user info is replaced with a new SyUserInfo, so the user id and name getters
        // below run on an object instead of a null reference.
        if (userInfo == null) {
            userInfo = new SyUserInfo();
        }
        // The arguments must follow the placeholders in order: 4 for the header, then 9
        // label/value pairs, then the environment, 23 in total. "%-10s" left-pads a label to 10
        // characters ("payUrl" becomes "payUrl    :") and does not cut longer ones.
        message = String.format(
                "AppKey:%s\n" + "login(%s)[%s]: %s\n" + "%-10s:%s\n" + "%-10s:%s\n" + "%-10s:" + "%s\n"
                        + "%-10s:%s\n" + "%-10s:%s\n" + "%-10s:%s\n" + "%-10s:%s\n" + "%-10s:%s\n" + "%-10s:%s\n" + "当前为 Debug 包 %s 环境",
                SyGlobalUtils.syUtil().base().appKey(),
                isLogin,
                userInfo.getUserId(),
                userInfo.getUserName(),
                "syServer",
                host,
                "loginUrl",
                loginUrl,
                "payUrl",
                payUrl,
                "是否为模拟器",
                SyGlobalUtils.syUtil().isEmulator(),
                "ro.build.flavor",
                SyGlobalUtils.syUtil().getSystemProperty("ro.build.flavor"),
                "ro.build.fingerprint",
                SyGlobalUtils.syUtil().getSystemProperty("ro.build.fingerprint"),
                "ro.product.model",
                SyGlobalUtils.syUtil().getSystemProperty("ro.product.model"),
                "ro.product.manufacturer",
                SyGlobalUtils.syUtil().getSystemProperty("ro.product.manufacturer"),
                "gsm.version.baseband",
                SyGlobalUtils.syUtil().getSystemProperty("gsm.version.baseband"),
                config.getConfig()
        );
        textView.setText(message);
        // The text sits inside a ScrollView so the long message can scroll; padding is 16dp on the
        // left, top and right, and zero at the bottom.
        int padding = (int) SyGlobalUtils.syUtil().dp2px(16);
        textView.setPadding(padding, padding, padding, 0);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(textView);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        builder
                .setTitle("当前是：测试包，不可用于投放")
                .setView(scrollView)
                .setPositiveButton("已知晓", (dialogInterface, i) -> {
                });
        // The positive button's handler is empty because AlertDialog dismisses itself when one of
        // its buttons is pressed.
        return builder.create();
    }


    public static void show(Context context) {
        DebugConfig config = SyGlobalUtils.instance().getDebugConfig();
        // Without a debug config nothing is shown, which keeps makeDialog from ever reading a null
        // config on this path.
        if (null == config) return;
        if (context instanceof FragmentActivity) {
            // As a DialogFragment, the dialog is held by the fragment manager under the tag
            // "sy-url-debug-dialog", which can recreate it through onCreateDialog after a
            // configuration change.
            new UriTipDialog().show(((FragmentActivity) context).getSupportFragmentManager(), "sy-url-debug-dialog");
        } else {
            // Any other context gets an AlertDialog that no fragment manager tracks.
            makeDialog(context).show();
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Called by the framework, including when the fragment is recreated, and rebuilds the
        // content from current state with the fragment's context.
        return UriTipDialog.makeDialog(getContext());
    }


}
