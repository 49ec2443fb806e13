/*
 * Specialises WebFragment for event pages. Before the URL loads, it swaps in the pay clients and
 * pushes SDK state to the page through CallApi in a fixed order: init data, risk voucher, game app
 * key, blocked-page info, then role details when a role exists. It also exposes two handlers the
 * page can call through the bridge: saving an image by URL and completing a login.
 */
package com.torritor.sy.sdk.core.web.common;

import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.torritor.lib.jsbridge.SyHandler;
import com.torritor.lib.jsbridge.register.ToJson;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.utils.ListUtil;
import com.torritor.sy.sdk.core.utils.Utils;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.SyWebInit;
import com.torritor.sy.sdk.core.web.WebFragment;
import com.torritor.sy.sdk.core.web.pay.SyPayWebChromeClient;
import com.torritor.sy.sdk.core.web.pay.SyPayWebViewClient;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;
import com.torritor.sy.sdk.core.web.third.SyWebRoleEntity;
import com.plugin.sy.base.core.model.RoleMessage;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class WebEventFragment extends WebFragment {

    @Override
    protected String webUrl() {
        // Reads the String that WebEventActivity stored with ActUtil.makeBundle.
        return ActUtil.getSerializable(String.class, getArguments());
    }

    @Override
    protected void loadBefore(SDKWebView sdkWebView, WebFragment.CallApi callApi) {
        Log.i("sy-web-view", "WebEventFragment loadBefore");
        // These replace the clients SDKWebView.init installed, including the SSL-cancelling client
        // and SyBaseWebChromeClient.
        sdkWebView.setWebViewClient(new SyPayWebViewClient(sdkWebView, callApi));
        sdkWebView.setWebChromeClient(new SyPayWebChromeClient(sdkWebView));

        // 初始化
        SyWebInit initObj = SyWebInit.make(getActivity());
        Log.d("sy-web-view", "WebEventFragment initObj: " + SyGlobalUtils.syUtil().toJson(initObj));
        callApi.init(initObj).invoke(info -> {
            Log.d("sy-web-view", "WebEventFragment invoke: web初始化成功");
        });

        //传输风控证据数据
        callApi.transferVoucherData(SyGlobalUtils.event().getVoucherContent());

        //传输游戏appkey
        callApi.transferGameAppKey(SyGlobalUtils.syUtil().appKey());

        // 传递阻断页信息
        callApi.transferBlockedPageInfo(SyGlobalUtils.event().getAntiCheatContent());

        // 传递角色信息
        RoleMessage roleMessage = SyGlobalUtils.event().getRoleMessage();
        // With no role message, the role step is skipped and the page receives only the earlier
        // transfers.
        if (roleMessage != null) {

            SyWebRoleEntity roleEntity = new SyWebRoleEntity();
            Date createDate = roleMessage.getServerCreatedTime();
            // A date formatting failure only leaves serverCreatedAt unset, because it has its own
            // catch. The rest of the role data is still sent.
            if (createDate != null) {
                try {
                    roleEntity.setServerCreatedAt(Utils.date(createDate).format());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //闪属性id
            try {
                String showFlashIdsResult = ListUtil.toString(SyGlobalUtils.event().getShowFlashIds(), "");
                // The joined id string is split on commas, so "12,15" becomes ["12", "15"]. An
                // empty string gives a one-element list holding "".
                List<String> showFlashIdsList = Arrays.asList(showFlashIdsResult.split(","));
                Log.e("sy-web-view", "showFlashIdsResult: " + showFlashIdsList);
                // Level is converted with String.valueOf. Any exception in this chain or in
                // sendRoleMessage skips sending the role entirely.
                SyWebRoleEntity sendEntity = roleEntity
                        .setRoleId(roleMessage.getRoleId())
                        .setLevel(String.valueOf(roleMessage.getLevel()))
                        .setShowFlashId(showFlashIdsList)
                        .setUserId(roleMessage.getUserId())
                        .setRoleName(roleMessage.getRoleName())
                        .setGuild(roleMessage.getGuild())
                        .setServerId(roleMessage.getServerId())
                        .setServerName(roleMessage.getServerName())
                        .setBattlePower(roleMessage.getBattlePower())
                        .setTotalRecharge(roleMessage.getTotalRecharge())
                        .setTurnLevel(roleMessage.getTurnLevel())
                        .setVipLevel(roleMessage.getVipLevel())
                        .setActType(SyGlobalUtils.config().getActType())
                        .setH5Link(SyGlobalUtils.config().getH5Link());
                // 角色信息
                Log.i("sy-web-view", "transferRoleInfo: " + GsonUtils.toJson(sendEntity));
                callApi.sendRoleMessage(sendEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SyHandler("registSaveImgFunction")
    public void savePictureToLocation(String pictureUrl) {
        SyGlobalUtils.syUtil().activity().downloadForPhoto(pictureUrl);
    }

    /**
     * 登录页面登录成功后交回用户信息（JSON），结束登录并关闭页面
     */
    @SyHandler("loginSuccess")
    public void loginSuccess(@ToJson SyUserInfo user) {
        // The user object is built from the page's JSON through @ToJson, reported to the event
        // layer, and then the page is closed.
        SyGlobalUtils.event().loginSuccess(user);
        finish();
    }
}
