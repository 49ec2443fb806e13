/*
 * Hosts a web page whose URL comes from the fragment arguments, and connects it to SDK state
 * through a JS bridge. Before the page loads, loadBefore installs the WebViewClient and creates a
 * pay bridge proxy. It also registers with the SSE payment coordinator and pushes voucher, app
 * key, blocked-page info and role data into the page. Resume and pause report the target's state
 * to the coordinator, destroy unregisters it, and resume also schedules an order check. Annotated
 * handler methods are called from the page to save images, record a shown tab, answer the privacy
 * prompt or clear flash screens.
 */
package com.torritor.sy.sdk.core.web.third;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.torritor.sy.sdk.core.SDKInvocationHandler;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.fun.active.flash.FlashStateManager;
import com.torritor.sy.sdk.core.fun.active.flash.rule.FlashRuleProcessor;
import com.torritor.sy.sdk.core.http.sse.SSEPaySuccessCoordinator;
import com.torritor.sy.sdk.core.utils.ListUtil;
import com.torritor.sy.sdk.core.utils.Utils;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.WebFragment;
import com.torritor.sy.sdk.core.web.pay.PayFragment;
import com.plugin.sy.base.core.model.RoleMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 用于提供加载第三方业务的webView
 */
public class ThirdWebFragment extends WebFragment {
  /**
   * Set in loadBefore and null until then, so each use checks it for null first.
   */
  private PayFragment.PayCallApi payCallApi;
  /**
   * Target handed to the SSE coordinator; payment-success payloads reach the page's order check
   * through the pay proxy.
   */
  private final SSEPaySuccessCoordinator.PaymentTarget ssePayTarget = new SSEPaySuccessCoordinator.PaymentTarget() {
    @Override
    public String name() {
      // The identity hash keeps the name distinct for each fragment instance.
      return "ThirdWebFragment@" + System.identityHashCode(ThirdWebFragment.this);
    }

    @Override
    public void checkOrderState(String payload) {
      if (payCallApi != null) {
        payCallApi.checkOrderState(payload);
      }
    }
  };



  @Override
  protected String webUrl() {

    // The URL is read back as the String serialized into the arguments.
    return ActUtil.getSerializable(String.class, getArguments());
  }

  @Override protected void loadBefore(SDKWebView webView, CallApi callApi) {
    webView.setWebViewClient(new SyThirdWebViewClient(webView, callApi));
    // Proxy for calling the page's pay functions; both the SSE target and the delayed resume check
    // go through it.
    payCallApi = webView.create(PayFragment.PayCallApi.class);

    // 注册SSE支付成功目标
    SSEPaySuccessCoordinator.getInstance().registerTarget(ssePayTarget);

    //每次WebFragment启动的时候，不管有没有弹出支付凭证，都传递信息
    callApi.transferVoucherData(SyGlobalUtils.event().getVoucherContent());
    callApi.transferGameAppKey(SyGlobalUtils.syUtil().appKey());
    callApi.transferBlockedPageInfo(SyGlobalUtils.event().getAntiCheatContent());

    // 传递角色信息到页面
    RoleMessage roleMessage = SyGlobalUtils.event().getRoleMessage();
    if (roleMessage != null) {
      // 创建角色信息对象并一次性设置所有属性
      SyWebRoleEntity roleInfo = new SyWebRoleEntity();

      // 格式化serverCreatedAt
      Date serverCreatedTime = roleMessage.getServerCreatedTime();
      if (serverCreatedTime != null) {
        try {

          // A formatting failure is only printed, leaving serverCreatedAt unset while the rest of
          // the role data is still sent.
          roleInfo.setServerCreatedAt(Utils.date(serverCreatedTime).format());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      try {
        String showFlashIds = ListUtil.toString(SyGlobalUtils.event().getShowFlashIds(), "");
        String newShowFlashId = ListUtil.toString(SyGlobalUtils.event().getYY527NewShowFlashIds(), "");
        Log.d("sy-web-view", "loadBefore: newShowFlashId=" + newShowFlashId);

        // Splitting an empty string yields one empty element; for the new ids, the trim check
        // below skips it.
        String[] showFlashId = showFlashIds.split(",");
        String[] newFlashIds = newShowFlashId.split(",");
        List<String> showFlashIdsResult = Arrays.asList(showFlashId);

        // With flash type 13, the shown-flash list is sent to the page as null instead of the ids.
        if (FlashRuleProcessor.mFlashType == 13
            && !showFlashIdsResult.isEmpty()){
          //闪屏类型为13时传递空
          showFlashIdsResult = null;
        }


        Log.e("sy-web-view", "showFlashIdsResult: " + showFlashIdsResult);
        
        // 将String转换为Integer
        List<Integer> flashIds = new ArrayList<>();
        // Example: "3, 7,x" gives [3, 7] and logs a warning for x.
        for (String id : newFlashIds) {
          if (!id.trim().isEmpty()) {
            try {
              flashIds.add(Integer.parseInt(id.trim()));
            } catch (Exception e) {
              Log.w("sy-web-view", "无法解析闪屏ID: " + id, e);
            }
          }
        }

        // Any exception from here up to the send is caught, so the page then gets no role message
        // at all.
        roleInfo.setRoleId(roleMessage.getRoleId())
            .setLevel(String.valueOf(roleMessage.getLevel()))
            .setShowFlashId(showFlashIdsResult)
            .setFlashId(flashIds)
            .setFlashType(FlashRuleProcessor.mFlashType)
            .setUserId(roleMessage.getUserId())
            .setRoleName(roleMessage.getRoleName())
            .setGuild(roleMessage.getGuild())
            .setServerId(roleMessage.getServerId())
            .setServerName(roleMessage.getServerName())
            .setBattlePower(roleMessage.getBattlePower())
            .setTotalRecharge(roleMessage.getTotalRecharge())
            .setTurnLevel(roleMessage.getTurnLevel())
            .setVipLevel(roleMessage.getVipLevel());

        Log.i("sy-web-view", "transferRoleInfo: " + GsonUtils.toJson(roleInfo));
        callApi.sendRoleMessage(roleInfo);

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override public void onResume() {
    super.onResume();
    // 通知SSE订单处理目标已恢复
    SSEPaySuccessCoordinator.getInstance().onTargetResumed(ssePayTarget);

    //延迟两秒检查订单
    SyHandler.getUi().postDelayed(() -> {
      // Runs 2000 ms after resume on the UI handler, and is skipped if loadBefore has not yet set
      // the proxy.
      if (payCallApi != null) {
        payCallApi.checkOrderState();
      }
    }, 2000);
  }

  @Override public void onPause() {
    // 通知SSE订单处理目标已暂停
    SSEPaySuccessCoordinator.getInstance().onTargetPaused(ssePayTarget);
    super.onPause();
  }

  @Override public void onDestroy() {
    // 从SSE订单支付成功协调器取消注册此目标
    SSEPaySuccessCoordinator.getInstance().unregisterTarget(ssePayTarget);
    super.onDestroy();
  }

  @com.torritor.lib.jsbridge.SyHandler(value = "registSaveImgFunction")
  public void savePictureToLocation(String pictureUrl) {
    SyGlobalUtils.syUtil().activity().downloadForPhoto(pictureUrl);
  }

  @com.torritor.lib.jsbridge.SyHandler(value = "registHiddenRedDotFunction")
  public void hiddenRedDot() {
  }

  @com.torritor.lib.jsbridge.SyHandler(value = "setActionFloatParams")
  public void setActionFloatParams(String tabName) {
    Log.w("sy-web-view", "前端调用 setActionFloatParams: " + tabName);
    // Stores the value sent by the page as the already-shown flash id.
    SyGlobalUtils.event().setAlreadyShowFlashId(tabName);
  }

  /**
   * 全屏隐私协议页面：同意后继续初始化，拒绝则退出，然后关闭页面
   */
  @com.torritor.lib.jsbridge.SyHandler(value = "protocolAgree")
  public void protocolAgree() {
    // Resolves the pending protocol callback and then closes the page; refusing does the same with
    // unAgree.
    SDKInvocationHandler.USER_PROTOCOL_CALLBACK.agree();
    finish();
  }

  @com.torritor.lib.jsbridge.SyHandler(value = "protocolRefuse")
  public void protocolRefuse() {
    SDKInvocationHandler.USER_PROTOCOL_CALLBACK.unAgree();
    finish();
  }

  @com.torritor.lib.jsbridge.SyHandler(value = "closeFlashPage")
  public void closeFlashPage(String closeFlash) {
    Log.w("sy-web-view", "前端调用 closeFlash: " + closeFlash);
    // Any non-empty value triggers the clear; its content is not checked. Showing flash ids are
    // cleared before the pending flash tasks run.
    if (!TextUtils.isEmpty(closeFlash)){
      //清除全部通用弹窗闪屏
      FlashStateManager.clearAllCurrentShowingFlashIds(SyGlobalUtils.syUtil());
      FlashStateManager.executePendingTasks(SyGlobalUtils.syUtil());
    }
  }
}
