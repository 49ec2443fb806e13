/*
 * Offers login through a game box app or through WeChat, choosing which buttons show from the box
 * type, whether the box app is installed and whether the other-login plugin is live with type
 * "wechat_login". The box button gets an auth code either from a JSON file on cloud devices or
 * from the box app's activity result, saves it through boxModule and reports useWxLogin(true). The
 * WeChat button runs the other-login flow and stores the WeChat code in config, while the "other
 * login" text reports useWxLogin(false). Each action sends a report event tagged with
 * showLoginType. Instances come from create, which sets the fields that onCreateDialog and the
 * click handlers read.
 */
package com.torritor.sy.sdk.core.fun.box.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torritor.sy.sdk.core.R;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.config.ConfigFactory;
import com.torritor.sy.sdk.core.fun.auth.LoginType;
import com.torritor.sy.sdk.core.fun.box.BoxModule;
import com.torritor.sy.sdk.core.fun.box.bt.BtBox;
import com.torritor.sy.sdk.core.fun.box.entity.BoxAuthBean;
import com.torritor.sy.sdk.core.fun.box.listener.BoxOneKeyCheckResultListener;
import com.torritor.sy.sdk.core.fun.box.listener.GameBoxFactory;
import com.torritor.sy.sdk.core.fun.report.ReportEnum;
import com.torritor.sy.sdk.core.plugin.othinLogin.OtherLogin;
import com.sy.core.lib.utils.AndroidInfoUtil;
import com.torritor.sy.sdk.core.utils.MapUtil;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.plugin.sy.base.res.PluginEntry;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BoxOneKeyLoginDialog extends DialogFragment {
    public static final String TAG = "sy-box-okeyDia";
    /**
     * 宝盒实例
     */
    private GameBoxFactory gameBoxFactory;
    private BoxModule boxModule;
    private BoxOneKeyCheckResultListener boxOneKeyCheckResultListener;
    /**
     * Label computed in onCreateDialog and sent as "box" with every report event; it stays null if
     * the box type is none of the three handled types.
     */
    private String showLoginType;

    private LayoutInflater getPluginLayoutInflater() {
        LayoutInflater inflater = PluginEntry.getPluginLayoutInflater(getActivity());
        return inflater == null ? LayoutInflater.from(getActivity()) : inflater;
    }

    /**
     * 宝盒
     */
    public static BoxOneKeyLoginDialog create(GameBoxFactory factory, BoxModule boxModule, BoxOneKeyCheckResultListener listener) {
        BoxOneKeyLoginDialog dialogFragment = new BoxOneKeyLoginDialog();
        // A null factory is skipped, and then no box app icon is loaded.
        if (factory != null) {
            dialogFragment.setFactory(factory);
        }

        dialogFragment.setBoxModule(boxModule);
        dialogFragment.setBoxOneKeyCheckResultListener(listener);
        return dialogFragment;
    }

    private void setBoxModule(BoxModule boxModule) {
        this.boxModule = boxModule;
    }

    private void setBoxOneKeyCheckResultListener(BoxOneKeyCheckResultListener boxOneKeyCheckResultListener) {
        this.boxOneKeyCheckResultListener = boxOneKeyCheckResultListener;
    }

    private void setFactory(GameBoxFactory factory) {
        this.gameBoxFactory = factory;
    }

    private Map<String, String> gameEventExtraData;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        View view = getPluginLayoutInflater().inflate(R.layout.sy_box_sdk_skip_wxbox_dialog, null);
        LinearLayout wechatLoginLayout = view.findViewById(R.id.ll_wechat_login_type);
        LinearLayout boxLoginLayout = view.findViewById(R.id.ll_box_login);
        Button btnWechatLogin = view.findViewById(R.id.wx_btn_wechat_login);
        Button btnBoxLogin = view.findViewById(R.id.wx_btn_box_login);
        ImageView interceptDailogBoxIcon = view.findViewById(R.id.wx_iv_btbox_logo);
        TextView otherLoginType = view.findViewById(R.id.wx_tv_other_login_type);

        // The box type chosen by the event module decides which rows show and what label is
        // reported.
        LoginType loginType = SyGlobalUtils.event().getBoxType();

        // Both buttons start with 60 px side margins; whenever one row is hidden, the remaining
        // button is widened in place with 135 px side margins.
        setBtnMargin(btnWechatLogin, 60, 75);
        setBtnMargin(btnBoxLogin, 60, 75);
        // WeChat-only mode hides the box row outright.
        if (loginType == LoginType.WECHAT_LOGIN) {
            boxLoginLayout.setVisibility(View.GONE);
            setBtnMargin(btnWechatLogin, 135, 75);
            Log.w(TAG, "onCreateDialog: 1");
            showLoginType = "微信授权登录";
        }
        // BT box and WX box modes hide the box row only when their box app is not installed.
        if (loginType == LoginType.BT_BOX) {
            boolean hasBtBox = SyGlobalUtils.syUtil().checkApplicationIsInstall(BtBox.BT_BOX_PACKAGE);
            if (!hasBtBox) {
                boxLoginLayout.setVisibility(View.GONE);
                setBtnMargin(btnWechatLogin, 135, 75);
            }
        }
        if (loginType == LoginType.WX_BOX) {
            boolean hasWxBox = SyGlobalUtils.syUtil().checkApplicationIsInstall("com.torritor.wx.box");
            if (!hasWxBox) {
                boxLoginLayout.setVisibility(View.GONE);
                setBtnMargin(btnWechatLogin, 135, 75);
            }
        }
        // The WeChat row needs a live other-login plugin of type "wechat_login"; so a WeChat-only
        // type without that plugin hides both rows, leaving only the other-login text.
        if (!OtherLogin.otherLoginIsLive() ||
            !"wechat_login".equals(OtherLogin.singleInstance().otherLoginType())) {
            wechatLoginLayout.setVisibility(View.GONE);
            setBtnMargin(btnBoxLogin, 135, 75);
        }
        // The label ignores whether the box app is installed. Example: BT box type with the WeChat
        // plugin live gives "BT盒子+微信授权登录".
        if (loginType == LoginType.BT_BOX) {
            showLoginType = "BT盒子";
            if (OtherLogin.otherLoginIsLive() &&
                "wechat_login".equals(OtherLogin.singleInstance().otherLoginType())) {
                showLoginType = "BT盒子+微信授权登录";
            }
        }
        if (loginType == LoginType.WX_BOX) {
            showLoginType = "玩心盒子";
            if (OtherLogin.otherLoginIsLive() &&
                "wechat_login".equals(OtherLogin.singleInstance().otherLoginType())) {
                showLoginType = "玩心盒子+微信授权登录";
            }
        }
        if(gameEventExtraData == null) {
            gameEventExtraData = new HashMap<>();
        }
        gameEventExtraData.put("box", showLoginType);

        btnWechatLogin.setOnClickListener(this::onClick);
        btnBoxLogin.setOnClickListener(v -> {
            Log.d(TAG, "onCreateDialog: ");
            // Any stored WeChat code and flag are cleared first, so after this click config holds
            // no WeChat login.
            SyGlobalUtils.config().setWeChatCode("");
            SyGlobalUtils.config().setWechatLogin(false);
            // The file sits in the parent of the app's external Downloads files directory, which
            // is the app's external files root.
            if (AndroidInfoUtil.isCloudDevice()) {
                //云设备
                File configFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getParent()
                    + File.separator + "base_params_config_sq.json");
                if (configFile.exists()) {
                    String json = FileIOUtils.readFile2String(configFile);
                    Gson gson = new Gson();
                    BoxAuthBean boxAuthBean;
                    try {
                        boxAuthBean = gson.fromJson(json, BoxAuthBean.class);
                    } catch (JsonSyntaxException e) {
                        // The "invalid" left by an earlier read is no JSON: no code either
                        boxAuthBean = null;
                    }
                    if (boxAuthBean != null && !TextUtils.isEmpty(boxAuthBean.getAuthorizationCode())) {
                        Log.e(TAG, "authorizationCode received");
                        boxModule.saveOneKeyLoginAuth(boxAuthBean.getAuthorizationCode());
                        boxOneKeyCheckResultListener.useWxLogin(true);
                        // Overwriting after a successful read makes each code usable once; the
                        // next click finds no code and shows the toast.
                        FileIOUtils.writeFileFromString(configFile, "invalid");
                        dismiss();
                    }else {
                        FileIOUtils.writeFileFromString(configFile, "invalid");
                        Toast.makeText(getActivity(), "authCode不正确", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "配置文件不存在", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Opens the factory's URI with ACTION_VIEW; the callback only handles RESULT_OK,
                // so any other result leaves the dialog open with no message.
                Uri uri = gameBoxFactory.getOneKeyLoginBoxUrl();
                ActUtil.startActivityForResult(activity, new Intent(Intent.ACTION_VIEW, uri), (resultCode, data) -> {
                    if (resultCode == Activity.RESULT_OK) {
                        String authCode = data.getStringExtra("authCode");
                        Log.i(TAG, "onActivityResult--->: " + (TextUtils.isEmpty(authCode) ? "empty" : "received"));
                        if (!TextUtils.isEmpty(authCode)) {
                            boxModule.saveOneKeyLoginAuth(authCode);
                            boxOneKeyCheckResultListener.useWxLogin(true);
                            dismiss();
                        } else {
                            Toast.makeText(getActivity(), "authCode不正确", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            // Sent on every click as soon as the flow starts, before any auth code arrives.
            SyGlobalUtils.event().gameEvent(SyGlobalUtils.syUtil().application(), ReportEnum.LOGIN_MAIN_BOX_AUTHORIZE_CLICK, MapUtil.builder().put("box",showLoginType).build());

        });
        // Declining box login reports false to the listener, then closes.
        otherLoginType.setOnClickListener(v -> {
            boxOneKeyCheckResultListener.useWxLogin(false);
            SyGlobalUtils.event().gameEvent(activity,ReportEnum.LOGIN_MAIN_BOX_AUTHORIZE_OHTER_CLICK, MapUtil.builder().put("box",showLoginType).build());

            dismiss();
        });
        // Shows the installed box app's icon; if the package is missing the lookup throws, the
        // exception is caught and the layout's default image stays.
        if (gameBoxFactory != null) {
            try {
                PackageManager pm = getActivity().getPackageManager();
                interceptDailogBoxIcon.setImageDrawable(pm.getPackageInfo(gameBoxFactory.getBoxPackage(), 0).applicationInfo.loadIcon(pm));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setCancelable(false)
                .create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The show event is sent when the dialog is built.
        SyGlobalUtils.event().gameEvent(SyGlobalUtils.syUtil().application(), ReportEnum.LOGIN_MAIN_BOX_AUTHORIZE_SHOW, MapUtil.builder().put("box",showLoginType).build());
        return alertDialog;
    }

    /**
     * Margins are raw pixels, equal on left and right with zero at the bottom; the cast needs the
     * button's parent to supply margin layout params.
     */
    private static void setBtnMargin(Button view, int left, int top) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.setMargins(left, top, left, 0);
        view.setLayoutParams(layoutParams);
        view.setGravity(Gravity.CENTER);
    }

    /**
     * Returns without any report event when WeChat is not installed; otherwise the event is sent
     * right after the login flow starts, without waiting for its result.
     */
    private void onClick(View view) {
        if (!SyGlobalUtils.syUtil().system().checkApplicationIsInstall(getActivity(), ConfigFactory.WECHAT_PKG_NAME)) {
            ToastUtils.showShort("请先安装微信");
            return;
        }
        OtherLogin.singleInstance().otherLogin(wechatCode -> {
            if (!TextUtils.isEmpty(wechatCode)) {
                SyGlobalUtils.config().setWeChatCode(wechatCode);
                boxOneKeyCheckResultListener.useWxLogin(true);
                // On a non-empty code the code is stored, the listener is told, the current valid
                // activity is finished and the flag is set, in that order.
                SyGlobalUtils.syUtil().activity().getCurrentValidActivity().finish();
                Log.i(TAG, "onClick: 微信登录了，回调回去结果");
                SyGlobalUtils.config().setWechatLogin(true);
                // The dismiss runs one second later on the handler.
                SyHandler.get().postDelayed(() -> BoxOneKeyLoginDialog.this.dismiss(), 1000);
            } else {
                Log.e(TAG, "wechatCode is null");
                // An empty code counts as a cancelled authorization and leaves the dialog open.
                Toast.makeText(getActivity(), "已取消微信授权", Toast.LENGTH_SHORT).show();
            }
        });
        SyGlobalUtils.event().gameEvent(SyGlobalUtils.syUtil().application(), ReportEnum.LOGIN_MAIN_BOX_AUTHORIZE_CLICK, MapUtil.builder().put("box",showLoginType).build());
    }
}
