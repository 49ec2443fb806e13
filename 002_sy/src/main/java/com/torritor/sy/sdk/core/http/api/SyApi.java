package com.torritor.sy.sdk.core.http.api;

import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.entity.ClientPrepareConfigReq;
import com.torritor.sy.sdk.core.http.entity.ClientPrepareConfigResp;
import com.torritor.sy.sdk.core.http.entity.OrderResultMessage;
import com.torritor.sy.sdk.core.http.entity.SdkConfig;
import com.torritor.sy.sdk.core.http.entity.SdkConfigReq;
import com.torritor.sy.sdk.core.http.entity.SyFeedbackReq;
import com.torritor.sy.sdk.core.http.entity.SyGameShowReq;
import com.torritor.sy.sdk.core.http.entity.SyImBusinessMsgAckReq;
import com.torritor.sy.sdk.core.http.entity.SyOrderCheckReq;
import com.torritor.sy.sdk.core.http.entity.SySuitAgeReq;
import com.torritor.sy.sdk.core.http.entity.SySuitAgeResp;
import com.torritor.sy.sdk.core.http.entity.SyThirdLoginReq;
import com.torritor.sy.sdk.core.http.entity.ThirdLoginMessage;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * SDK服务器（ReqServer.SY_SERVER）接口，由 WebRequestFactory.sy() 创建
 */
public interface SyApi {

    /**
     * SDK配置及签名校验（ret 4001 为签名不符）
     */
    @POST("checkThirdSDK")
    Call<SyResp<SdkConfig>> checkThirdSDK(@Query("appKey") String appKey, @Body SdkConfigReq req);

    /**
     * 客户端预加载配置（事件网页）
     */
    @POST("clientPrepareConfig")
    Call<SyResp<ClientPrepareConfigResp>> clientPrepareConfig(@Body ClientPrepareConfigReq req);

    /**
     * 订单支付状态
     */
    @POST("checkOrder")
    Call<SyResp<OrderResultMessage>> checkOrder(@Body SyOrderCheckReq req);

    /**
     * 适龄提醒
     */
    @POST("getSuitAge")
    Call<SyResp<SySuitAgeResp>> getSuitAge(@Body SySuitAgeReq req);

    /**
     * 三方登录
     */
    @POST("thirdLogin")
    Call<SyResp<ThirdLoginMessage>> thirdLogin(@Body SyThirdLoginReq req);

    /**
     * IM业务消息确认，content 为 true 表示已记录
     */
    @POST("imBusinessMsgAck")
    Call<SyResp<Boolean>> imBusinessMsgAck(@Body SyImBusinessMsgAckReq req);

    /**
     * 意见反馈，content 为提示信息
     */
    @POST("submitFeedback")
    Call<SyResp<String>> submitFeedback(@Body SyFeedbackReq req);

    /**
     * 游戏菜单显示开关，content 为开关表
     */
    @POST("gameMenuShow")
    Call<SyResp<HashMap<String, Object>>> gameMenuShow(@Body SyGameShowReq req);

    /**
     * 游戏图标显示开关，content 为开关表
     */
    @POST("gameIconShow")
    Call<SyResp<HashMap<String, Object>>> gameIconShow(@Body SyGameShowReq req);

    /**
     * 业务域名列表，content 为以小写 ReqServer 名为键的 host 表（SyApiManager）
     */
    @GET("queryHostList")
    Call<SyResp> queryHostList(@Query("appkey") String appKey, @Query("sign") String sign);
}
