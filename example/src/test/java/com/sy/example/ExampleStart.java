/*
 * Runs the example game under Robolectric against the SDK's servers and prints what happens.
 * Deployed starts the servers and caches their hosts in the app's preferences before the game's
 * onCreate runs. run() is the loop that stands in for Android: it advances the main looper and
 * builds each activity the SDK starts. It taps agree on the consent screen, plays web pages
 * through their bridge and hands finished results back to the activity that asked for them.
 * printLog and printCalls then print game and platform lines, the host's load steps and the server
 * calls. Output goes to OUT, because runQuietly discards System.out and System.err.
 */
package com.sy.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.plugin.sy.base.config.PluginPlatformConfig;
import com.plugin.sy.base.res.PluginEntry;
import com.sy.stubs.server.SyServers;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start (README "Start"): Robolectric plays the phone, the SDK's servers' stand-in comes up, the example
 * game starts, and each step the SDK takes, each API result and each call the server answered is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleStart.Deployed.class)
public class ExampleStart {
    public static final String APP_KEY = "10086";
    /**
     * Set in Deployed.attachBaseContext, before any test runs; read by the tests, the pages played
     * here and AggregatorStart.
     */
    public static SyServers servers;
    /** The player signed in on the login page. */
    public static SyServers.User player;

    /** The game as deployed: the SDK's servers are up and their hosts cached before the game starts. */
    public static class Deployed extends ExampleApplication {
        @Override
        protected void attachBaseContext(Context base) {
            // super first, so the base context is attached before getSharedPreferences is called
            // below.
            super.attachBaseContext(base);
            try {
                // "" is the signing certificates' digest the SDK computes under Robolectric
                servers = SyServers.start(0).app(APP_KEY, "example-app-secret", "", 12)
                        .showFlags(APP_KEY, "gameMenuShow", Collections.singletonMap("floatMenu", true))
                        .showFlags(APP_KEY, "gameIconShow", Collections.singletonMap("desktopIcon", false));
            } catch (IOException e) {
                // attachBaseContext cannot throw a checked exception, so a failed server start is
                // rethrown unchecked.
                throw new UncheckedIOException(e);
            }
            // commit() writes synchronously, so the host list is stored before the application's
            // onCreate starts the SDK.
            getSharedPreferences(PluginPlatformConfig.PREF_BUSINESS_NAME, 0).edit()
                    .putString(PluginPlatformConfig.KEY_BUSINESS_LIST, servers.hostsJson()).commit();
        }
    }

    /** Host log lines that mark the load steps: message start, step name. */
    private static final String[][] STEPS = {
            {"releaseSDKItem success entryName=", "plugin extracted"},
            {"DexMergerReport{", "dex merged"},
            {"checkLoadApk pluginResources ready=", "resources loaded"},
            {"警告: ResHelper.getResources()", "resources NOT loaded"},
            {"reflected Object:", "PluginLauncher.launch returned"},
            {"initPluginSdk load success", "PluginLauncher.initSdk returned"},
            {"initSdk load success", "PluginLauncher.initSdk returned"},
            {"PluginPackageVerifier verify success", "update checked"},
            {"PluginDownloadManager handleDownloadSuccess success:", "update downloaded"},
            {"PluginHelper extractLocalPlugin extractSuccess:", "downloaded plugin unzipped"},
            {"PluginHelper reportPluginLoadStatus:", "load reported"},
    };

    /** The process's own stdout: main silences System.out/err, where the SDK's console logging goes. */
    public static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true,
            StandardCharsets.UTF_8);

    public static void main(String[] args) {
        runQuietly(ExampleStart.class);
    }

    /** Runs a start's test class with System.out/err silenced and exits with its result. */
    public static void runQuietly(Class<?> start) {
        PrintStream quiet = new PrintStream(OutputStream.nullOutputStream());
        System.setOut(quiet);
        System.setErr(quiet);
        // Runs every test in the class; failures are printed with their stack traces through OUT,
        // since System.err is silenced.
        org.junit.runner.Result result = JUnitCore.runClasses(start);
        for (Failure failure : result.getFailures()) {
            OUT.println(failure.getTrace());
        }
        // Exits with 0 when every test passed, else 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // setup() creates and resumes ExampleActivity, and its onCreate starts initPluginSdk
        // before the loop runs.
        run((ExampleApplication) RuntimeEnvironment.getApplication(),
                Robolectric.buildActivity(ExampleActivity.class).setup().get(), 200);
        printLog();
        printCalls(servers);
        servers.stop();
    }

    /** What the game (or the platform that loads it, tag "platform") got and the host's steps, from the log. */
    public static void printLog() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only the application's tag and "platform" count as game or platform output; other
            // tags are not printed here.
            if (item.tag.equals(ExampleApplication.TAG) || item.tag.equals("platform")) {
                OUT.println((item.tag.equals("platform") ? "platform: " : "game: ") + item.msg);
            }
            for (String[] step : STEPS) {
                // The same log item is also checked against every step, so a game line and a step
                // line can both come from one entry.
                if (item.tag.startsWith("sy-sdk-") && item.msg.startsWith(step[0])) {
                    print(step[1] + ": " + item.msg);
                }
            }
        }
    }

    public static void printCalls(SyServers servers) {
        for (String call : servers.calls()) {
            print("server: " + call);
        }
    }

    public static void print(String line) {
        // A line longer than 160 characters is cut: a 200-character line prints its first 160
        // characters followed by " ...".
        OUT.println(line.length() > 160 ? line.substring(0, 160) + " ..." : line);
    }

    /**
     * Runs the main looper for the given number of 50 ms ticks while the SDK's background threads work, with the
     * game's activity shown; starts each activity the SDK starts and hands a finished one's result back to the
     * activity that asked for it, the way Android would.
     */
    public static void run(ExampleApplication app, Activity game, int ticks) throws Exception {
        // live holds every activity shown so far; requesters maps a started activity to the one
        // that started it for a result, and requests maps it to that intent.
        List<Activity> live = new ArrayList<>();
        Map<Activity, Activity> requesters = new HashMap<>();
        Map<Activity, Intent> requests = new HashMap<>();
        // Only toasts shown after this count are logged.
        int toasts = ShadowToast.shownToastCount();
        live.add(game);
        for (int i = 0; i < ticks; i++) {
            // Each tick moves the looper clock 50 ms and runs whatever falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Only starts recorded on the application's shadow are picked up here, and at most one
            // per tick.
            Intent next = shadowOf(app).getNextStartedActivity();
            // An intent with no component names no activity class, so it is skipped.
            if (next != null && next.getComponent() != null) {
                // The class is loaded through the app's class loader, as ExampleApplication hands
                // it out, not the test's.
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName(), true,
                        app.getClassLoader()).asSubclass(Activity.class);
                Log.i(ExampleApplication.TAG, "start " + screen.getName());
                Activity shown = Robolectric.buildActivity(screen, next).setup().get();
                for (Activity activity : live) {
                    // Reading this entry also removes it, so each for-result start is matched to
                    // the screen built on the same tick.
                    if (shadowOf(activity).getNextStartedActivityForResult() != null) {
                        requesters.put(shown, activity);
                        requests.put(shown, next);
                    }
                }
                live.add(shown);
                // Idling lets the new screen's posted work run before its views are searched.
                shadowOf(Looper.getMainLooper()).idle();
                // the player agrees on the consent screen
                View agree = shown.findViewById(PluginEntry.getId("btn_agree"));
                if (agree != null) {
                    Log.i(ExampleApplication.TAG, "player taps agree");
                    agree.performClick();
                }
                WebView web = webView(shown.getWindow().getDecorView());
                if (web != null) {
                    page(shown, web);
                }
            }
            // Iterates over a copy because finished entries are removed from the map inside the
            // loop.
            for (Activity shown : new ArrayList<>(requesters.keySet())) {
                if (shown.isFinishing()) {
                    // Hands the finished screen's code and data, with the original request intent,
                    // back to the activity that asked, and forgets the pair.
                    shadowOf(requesters.remove(shown)).receiveResult(requests.remove(shown),
                            shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
                }
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                // Only the newest toast's text is logged, so if two toasts appear in one tick,
                // only the last one is printed.
                Log.i(ExampleApplication.TAG, "toast: " + ShadowToast.getTextOfLatestToast());
            }
            // The real sleep gives the SDK's background threads time to work between ticks.
            Thread.sleep(50);
        }
    }

    /**
     * Depth-first search that returns the first WebView met in child order, or null when there is
     * none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = webView(((ViewGroup) view).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    /**
     * Plays an SDK web page, whose script cannot run here: it loads, then calls its bridge as the page would —
     * the login page hands back the player it signed in at the server; the pay page creates the order at the
     * server and the player leaves it unpaid.
     */
    private static void page(Activity page, WebView web) throws Exception {
        // Progress 100 and then onPageFinished, in that order, mark the page as loaded.
        ShadowWebView shadow = shadowOf(web);
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        // A page with no bridge registered under this name has nothing to play.
        Object bridge = shadow.getJavascriptInterface("SyJsBridge");
        if (bridge == null) {
            return;
        }
        // Found by reflection, so only the method call(String, String, String) is needed, whatever
        // class the bridge is.
        Method call = bridge.getClass().getMethod("call", String.class, String.class, String.class);
        String name = page.getClass().getSimpleName();
        // WebEventActivity is played as the login page; any other class with a bridge is only
        // loaded.
        if (name.equals("WebEventActivity")) {
            // The player is created at the server before the bridge reports it, so the later
            // account and pay steps can find it.
            player = servers.signIn(APP_KEY, "player");
            Log.i(ExampleApplication.TAG, "player signs in on the login page");
            call.invoke(bridge, "loginSuccess", "{\"userId\":" + player.userId + ",\"userName\":\"" + player.userName
                    + "\",\"accessToken\":\"" + player.accessToken + "\",\"authorizeCode\":\"" + player.authorizeCode
                    + "\"}", null);
        } else if (name.equals("PayActivity")) {
            // Needs a player from an earlier login page; the order is created at the server with
            // that player's id and token.
            String orderSn = servers.createOrder(player.userId, player.accessToken);
            call.invoke(bridge, "createOrder", "{\"uid\":\"" + player.userId + "\",\"order_info\":{\"yw_order_sn\":\""
                    + orderSn + "\"}}", null);
            // the billing stand-in answers unpaid: nothing but a test's own call pays an order
            Log.i(ExampleApplication.TAG, "player leaves the pay page, " + orderSn + " unpaid");
            // The page reports payCancel with empty arguments, so the pay ends without the order
            // being paid.
            call.invoke(bridge, "payCancel", "", null);
        }
    }
}
