/*
 * Plays the platform that loads the game through WXinSDKAdapter, on the Deployed application. It
 * registers a listener with DralelinSdk and calls the adapter in the order a platform does:
 * initSDK, login, submitData for each role type, toSdkPay, switchAccount, exit. After each step it
 * runs ExampleStart.run so the SDK's screens open and their pages play. Between login and the role
 * data it answers the account-server request itself, sending onLoginResult to every listener when
 * the authorize code matches the signed-in player. The log, the server calls and the stop of the
 * servers come last.
 */
package com.dralelin.sdk;

import android.app.Activity;
import android.util.Log;

import com.dralelin.sdk.base.AimiLoginResult;
import com.dralelin.sdk.base.AimiPayParams;
import com.dralelin.sdk.base.AimiPayResult;
import com.dralelin.sdk.base.AimiRoleData;
import com.dralelin.sdk.platform.AimiSdkResultListener;
import com.dralelin.sdk.utils.AimiSDKConfigData;
import com.sy.example.ExampleApplication;
import com.sy.example.ExampleStart;
import com.sy.stubs.server.SyServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Map;

/**
 * The aggregator start (README "Aggregator start"): the aggregator platform's part and no more. Its host and
 * account server cannot be had (DralelinSdk and AimiSdkAccount in stubs/ stand in for them), so this start plays
 * the platform: it drives WXinSDKAdapter as the platform does, answers the account-server request, and prints what
 * the platform receives. The SDK's pages are played as the example's start plays them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleStart.Deployed.class)
public class AggregatorStart {
    private static final String TAG = "platform";

    public static void main(String[] args) {
        // Runs this class as a JUnit test with the console silenced, and exits with its result.
        ExampleStart.runQuietly(AggregatorStart.class);
    }

    @Test
    public void start() throws Exception {
        // The cast holds because @Config makes Deployed, an ExampleApplication, the application.
        ExampleApplication app = (ExampleApplication) RuntimeEnvironment.getApplication();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        WXinSDKAdapter adapter = WXinSDKAdapter.getInstance();
        // Only pay results and general results are logged; login and switch-account results come
        // in empty callbacks.
        DralelinSdk.getInstance().addSDKListenerList(new AimiSdkResultListener() {
            @Override
            public void onLoginResult(AimiLoginResult result) {
            }

            @Override
            public void onPayResult(AimiPayResult result) {
                Log.i(TAG, "onPayResult " + result.getCode() + " " + result.getMsg() + ", order " + result.getExternalTradeNo());
            }

            @Override
            public void onSwitchAccountResult(int code, AimiLoginResult result, String msg) {
            }

            @Override
            public void onResult(int code, String msg) {
                Log.i(TAG, "onResult " + code + " " + msg);
            }
        });

        Log.i(TAG, "initSDK");
        adapter.initSDK(game, new AimiSDKConfigData());
        // 200 ticks of 50 ms give init ten seconds of looper time, with a real 50 ms sleep after
        // each tick.
        ExampleStart.run(app, game, 200);
        Log.i(TAG, "login");
        adapter.login(game, new AimiSDKConfigData());
        // The login page plays within these 40 ticks and sets ExampleStart.player, which the
        // account-server step below reads.
        ExampleStart.run(app, game, 40);

        // The account server checks the authorize code the login handed on and answers with the signed-in user
        Map<String, String> request = AimiSdkAccount.getInstance().getLastParams();
        Log.i(TAG, "account server: " + AimiSdkAccount.getInstance().getLastMethod() + " " + request);
        SyServers.User player = ExampleStart.player;
        // A code that does not match the signed-in player gets no answer, so no login result
        // reaches the listeners.
        if (player.authorizeCode.equals(request.get("authorize_code"))) {
            Log.i(TAG, "account server: onLoginResult for user " + player.userId);
            AimiLoginResult answer = new AimiLoginResult("{\"user_id\":\"" + player.userId + "\",\"user_name\":\""
                    + player.userName + "\",\"access_token\":\"" + player.accessToken + "\"}");
            // Iterates over a copy, so a listener that changes the list during onLoginResult does
            // not break the loop.
            for (AimiSdkResultListener listener : new ArrayList<>(DralelinSdk.getInstance().getListeners())) {
                listener.onLoginResult(answer);
            }
        }

        // Role types the adapter maps: select server, create-role page, create role, enter game, level up
        for (String roleType : new String[]{"7", "8", "1", "2", "3"}) {
            Log.i(TAG, "submitData roleType " + roleType);
            AimiRoleData role = new AimiRoleData();
            role.setRoleType(roleType);
            role.setRoleId("r1");
            role.setRoleName("Hero");
            role.setLevel("12");
            role.setServerId("s1");
            role.setServerName("Server 1");
            role.setServerOpenTime("1700000000000");
            role.setRoleCreateTime("1700000000");
            role.setPartyName("60 gems");
            role.setVip("2");
            role.setBalance("8.5");
            // Each role type goes to the adapter with the same role fields, so the five submits
            // differ only in their type.
            adapter.submitData(role, game);
        }
        // Gives the role reports ten ticks to go out before the pay starts.
        ExampleStart.run(app, game, 10);

        Log.i(TAG, "toSdkPay");
        AimiPayParams pay = new AimiPayParams();
        pay.setOrderid("order-1");
        pay.setRoleid("r1");
        pay.setRolename("Hero");
        pay.setServerid("s1");
        pay.setProductid("gem60");
        pay.setProductName("60 gems");
        pay.setNotifyParams("https://game.example/pay/notify");
        pay.setAmount("6.00");
        pay.setRatio("10");
        // The pay page plays in the following run and leaves the order unpaid, so the listener
        // reports that outcome.
        adapter.toSdkPay(pay, game);
        ExampleStart.run(app, game, 40);

        Log.i(TAG, "switchAccount");
        adapter.switchAccount(game);
        ExampleStart.run(app, game, 10);
        Log.i(TAG, "exit");
        adapter.exit(game);
        ExampleStart.run(app, game, 10);
        // Shows whether exit finished the game activity.
        Log.i(TAG, "game finishing: " + game.isFinishing());

        ExampleStart.printLog();
        ExampleStart.printCalls(ExampleStart.servers);
        // Stops the servers last, after their calls have been printed.
        ExampleStart.servers.stop();
    }
}
