package com.dralelin.sdk;

import android.app.Activity;
import android.util.Log;

import com.dralelin.sdk.base.AimiLoginResult;
import com.dralelin.sdk.base.AimiPayParams;
import com.dralelin.sdk.base.AimiPayResult;
import com.dralelin.sdk.base.AimiRoleData;
import com.dralelin.sdk.platform.AimiSdkResultListener;
import com.dralelin.sdk.utils.AimiSDKConfigData;
import com.blankj.utilcode.util.StringUtils;
import com.lingwan.baselibrary.interfaces.LWCallBackListener;
import com.lingwan.lssuedsdk.bean.info.Orientation;
import com.lingwan.lssuedsdk.bean.params.GameRoleParams;
import com.lingwan.lssuedsdk.bean.params.PayParams;
import com.wx.fx.core.WXinSDK;
import com.wx.fx.core.interfaces.CallBackListener;
import com.wx.fx.core.interfaces.LogoutCallback;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the Dralelin platform calls to WXinSDK and turns WXinSDK outcomes into platform result
 * codes: 1/2 for init, 5 for login failure, 8 for logout, 10/11 for pay.
 */
public class WXinSDKAdapter {
    private static WXinSDKAdapter instance;
    private static final String TAG = "MTZXSDK";
    public static WXinSDKAdapter getInstance() {
        if (instance == null) {
            instance = new WXinSDKAdapter();
        }
        return instance;
    }


    Activity mActivity;
    /**
     * The activity stored here is reused by the real-name callback, role reporting and pay, not
     * their own context argument, so initSDK must run before any of them.
     */
    protected void initSDK(Activity context, AimiSDKConfigData config) {

        mActivity=context;
        initApp(context);

    }

    private void initApp(Activity context) {
        WXinSDK.getInstance().init(context,Orientation.LANDSCAPE,new CallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                Log.d(TAG,"init success");
                DralelinSdk.getInstance().onResult(1,"初始化成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.d(TAG,"init fail");
                DralelinSdk.getInstance().onResult(2,"初始化失败");
            }
        });
        // Login outcomes arrive only through this account callback, since login() passes a null
        // listener.
        WXinSDK.getInstance().setAccountCallBackLister(context,accountCallback);
        // Registering with the platform lets this adapter see login results and capture
        // access_token for later payments.
        DralelinSdk.getInstance().addSDKListenerList(aimiSdkResultListener);
        WXinSDK.getInstance().setLogoutCallback(logoutCallback);
    }
    CallBackListener accountCallback = new CallBackListener(){

        @Override
        public void onSuccess(Object obj) {
            try {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(obj.toString());
                } catch (JSONException e) {
                    // Rethrown so the outer catch reports login failure (code 5) rather than
                    // continuing with a null object.
                    throw new RuntimeException(e);
                }
                String is_bind_ID_card = jsonObject.optString("is_bind_ID_card");
                jsonObject.optString("is_adult");
                String authorize_code = jsonObject.optString("authorize_code");
                jsonObject.optString("xx_game_id");
                jsonObject.optString("channel");
                String ext_info = jsonObject.optString("ext_info");
                jsonObject.optString("xx_game_secret");
                // Without a bound ID card, login continues only after real-name verification
                if ("0".equals(is_bind_ID_card)){
                    // Captures authorize_code and ext_info so the deferred server login uses the
                    // values from this callback.
                    LWCallBackListener realNameListener = new LWCallBackListener() {
                        @Override
                        public void onSuccess(Object obj) {
                            Log.i("实名信息", obj.toString());
                            getLoginApi(authorize_code,ext_info,mActivity,"login");
                        }
                        @Override
                        public void onFailure(int code, String msg) {
                            Log.e("MT",obj.toString());
                            DralelinSdk.getInstance().onResult(5,"登录失败");
                        }
                    };
                    // Login is not completed here; it waits until WXinSDK fires the real-name
                    // listener.
                    WXinSDK.getInstance().setRealNameCallbackListener(mActivity,realNameListener);

                }else {
                    getLoginApi(authorize_code,ext_info,mActivity,"login");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG,"login fail: "+e.getMessage());
                DralelinSdk.getInstance().onResult(5,"登录失败");
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            Log.e(TAG,"login fail: "+code+msg);
            DralelinSdk.getInstance().onResult(5,"登录失败");
        }
    };
    /**
     * Platform-side listener; only the login result matters here, and the other callbacks are left
     * empty.
     */
    AimiSdkResultListener aimiSdkResultListener =new AimiSdkResultListener() {
        @Override
        public void onLoginResult(AimiLoginResult aimiLoginResult) {
            try {
                String extendInfo = aimiLoginResult.getExtendInfo();
                JSONObject jsonObject = new JSONObject(extendInfo);
                // getString throws when the key is absent, so initUserInfo is skipped and the
                // previous token is kept.
                access_token=jsonObject.getString("access_token");
                WXinSDK.getInstance().initUserInfo(mActivity,extendInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        @Override
        public void onPayResult(AimiPayResult aimiPayResult) {

        }
        @Override
        public void onSwitchAccountResult(int code, AimiLoginResult aimiLoginResult, String msg) {

        }
        @Override
        public void onResult(int code, String msg) {

        }
    };
    LogoutCallback logoutCallback = new LogoutCallback() {
        @Override
        public void logout() {
            DralelinSdk.getInstance().onResult(8,"登出成功");
        }
    };
    /**
     * Stays empty until a login result with an access_token arrives; a payment before that sends
     * "".
     */
    private String access_token="";
    protected void login(Activity context, AimiSDKConfigData config) {
        WXinSDK.getInstance().login(context,null);
    }
    protected void logout(Activity context) {
    }
    protected void exit(Activity context) {
        WXinSDK.getInstance().exit(context);
    }
    protected void switchAccount(Activity context) {
        WXinSDK.getInstance().switchAccount(context);
    }
    /**
     * device_id and device_info are always sent empty; method is passed through unchanged.
     */
    private void getLoginApi(String authorize_code,String ext_info,Activity context,String method) {
        Map<String, String> map = new HashMap<>();
        map.put("authorize_code", authorize_code);
        map.put("device_id", "");
        map.put("device_info", "");
        map.put("ext_info", ext_info);
        AimiSdkAccount.getInstance().getSDKLoginApi(map, context,method);
    }
    long time = 0;
    /**
     * Maps platform role types to WXinSDK report types: "1"→3, "2"→4, "3"→5, "7"→1, "8"→2. Any
     * other type is not reported. A null role type throws.
     */
    protected void submitData(AimiRoleData roleData, Activity activity) {
        if (roleData.getRoleType().equals("1")){
            time=0;
            WXinSDK.getInstance().submitRoleInfo(mActivity,getRoleInfo(3,roleData,time));
        }else if (roleData.getRoleType().equals("2")){
            time=0;
            WXinSDK.getInstance().submitRoleInfo(mActivity,getRoleInfo(4,roleData,time));
        }else if (roleData.getRoleType().equals("3")){
            // Only report type 5 carries a timestamp, the current time as the level-up time. The
            // others send 0.
            time=System.currentTimeMillis();
            WXinSDK.getInstance().submitRoleInfo(mActivity,getRoleInfo(5,roleData,time));
        }else if (roleData.getRoleType().equals("7")){
            time=0;
            WXinSDK.getInstance().submitRoleInfo(mActivity,getRoleInfo(1,roleData,time));
        }else if (roleData.getRoleType().equals("8")){
            time=0;
            WXinSDK.getInstance().submitRoleInfo(mActivity,getRoleInfo(2,roleData,time));
        }
    }
    private GameRoleParams getRoleInfo(int reportType,AimiRoleData roleData,long time){
        GameRoleParams gameRoleParams=new GameRoleParams();

        gameRoleParams.setReportType(reportType);
        gameRoleParams.setRoleId(roleData.getRoleId());
        gameRoleParams.setRoleName(roleData.getRoleName());
        gameRoleParams.setRoleLevel(roleData.getLevel());
        gameRoleParams.setServerId(roleData.getServerId());
        gameRoleParams.setServerName(roleData.getServerName());
        // Stays "0" when the open time is empty, "0", or not a number. Otherwise epoch millis are
        // formatted as a Shanghai date, e.g. 86400000 gives "1970-01-02".
        String serTime="0";
        if (!StringUtils.isEmpty(roleData.getServerOpenTime())
                &&!roleData.getServerOpenTime().equals("0")){
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                serTime = sdf.format(Long.parseLong(roleData.getServerOpenTime()));
                Log.e(TAG,"servertime:"+serTime);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        gameRoleParams.setServerCreatedTime(serTime);
        long roleTime=0;
        // A null create time throws here; "0" or an unparseable value reports 0.
        if (!roleData.getRoleCreateTime().equals("0")){
            try {
                roleTime=Long.parseLong(roleData.getRoleCreateTime());
                Log.e(TAG,"createTime:"+roleTime);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        gameRoleParams.setRoleCreateTime(roleTime);
        gameRoleParams.setRoleUnionName(roleData.getPartyName());
        gameRoleParams.setRoleVipLevel(roleData.getVip());
        gameRoleParams.setRoleUpLevelTime(time);
        // An unparseable balance throws out of this method, so nothing is submitted.
        gameRoleParams.setRoleBalance(Float.parseFloat(roleData.getBalance()));
        gameRoleParams.setTotal_recharge(0);
        return gameRoleParams;
    }
    protected void toSdkPay(AimiPayParams aimiPayParams, Activity context) {
        PayParams payParams=new PayParams();
        payParams.setGorder(aimiPayParams.getOrderid());
        payParams.setServerID(aimiPayParams.getServerid());
        payParams.setServerName(aimiPayParams.getServername());
        payParams.setRoleID(aimiPayParams.getRoleid());
        payParams.setAccessToken(access_token);
        payParams.setRoleLevel(aimiPayParams.getLevel());
        payParams.setRoleVipLevel(aimiPayParams.getVip());
        payParams.setRoleName(aimiPayParams.getRolename());
        int money;
        try {
            double amountDouble = Double.parseDouble(aimiPayParams.getAmount());
            // The amount is converted to cents with rounding so that "6.99" gives 699; truncation
            // would give 698 because of floating-point error.
            money = (int) Math.round(amountDouble * 100);
        } catch (NumberFormatException e) {
            Log.e(TAG,"金额格式错误: "+aimiPayParams.getAmount());
            // An unparseable amount is sent as 0 rather than aborting the payment.
            money = 0;
        }
        payParams.setMoney(money);
        // A non-numeric ratio throws before pay is called.
        payParams.setRate(Integer.parseInt(aimiPayParams.getRatio()));
        payParams.setProductDesc(aimiPayParams.getProductDesc());
        payParams.setProductId(aimiPayParams.getProductid());
        payParams.setProductName(aimiPayParams.getProductName());
        payParams.setProductNumber(String.valueOf(aimiPayParams.getCount()));
        payParams.setExtension("");
        payParams.setNotifyUrl(aimiPayParams.getNotifyParams());
        WXinSDK.getInstance().pay(mActivity,payParams,new LWCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                AimiPayResult aimiPayResult = new AimiPayResult(10, "支付成功");
                // Only the success result carries the game order id.
                aimiPayResult.setExternalTradeNo(aimiPayParams.getOrderid());
                Log.e(TAG,"支付成功");
                DralelinSdk.getInstance().onPayResult(aimiPayResult);
            }
            @Override
            public void onFailure(int code, String msg) {
                AimiPayResult aimiPayResult = new AimiPayResult(11, "支付失败");
                DralelinSdk.getInstance().onPayResult(aimiPayResult);
            }
        });
    }
}
