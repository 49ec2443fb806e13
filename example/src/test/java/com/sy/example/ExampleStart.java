package com.sy.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.plugin.sy.base.res.PluginEntry;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start (README "Start"): Robolectric plays the phone, the example game starts, and each step the SDK
 * takes and each API result is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {
    /** Host log lines that mark the load steps: message start, step name. */
    private static final String[][] STEPS = {
            {"releaseSDKItem success entryName=", "plugin extracted"},
            {"DexMergerReport{", "dex merged"},
            {"checkLoadApk pluginResources ready=", "resources loaded"},
            {"警告: ResHelper.getResources()", "resources NOT loaded"},
            {"reflected Object:", "PluginLauncher.launch returned"},
            {"initPluginSdk load success", "PluginLauncher.initSdk returned"},
            {"initSdk load success", "PluginLauncher.initSdk returned"},
    };

    /** The process's own stdout: main silences System.out/err, where the SDK's console logging goes. */
    private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true,
            StandardCharsets.UTF_8);

    public static void main(String[] args) {
        PrintStream quiet = new PrintStream(OutputStream.nullOutputStream());
        System.setOut(quiet);
        System.setErr(quiet);
        org.junit.runner.Result result = JUnitCore.runClasses(ExampleStart.class);
        for (Failure failure : result.getFailures()) {
            OUT.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        run((ExampleApplication) RuntimeEnvironment.getApplication(), 100);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals(ExampleApplication.TAG)) {
                OUT.println("game: " + item.msg);
            }
            for (String[] step : STEPS) {
                if (item.tag.equals("sy-sdk-hotfix") && item.msg.startsWith(step[0])) {
                    String text = step[1] + ": " + item.msg;
                    OUT.println(text.length() > 160 ? text.substring(0, 160) + " ..." : text);
                }
            }
        }
    }

    /**
     * Runs the main looper for the given number of 50 ms ticks while the SDK's background threads work; starts
     * each activity the SDK starts and hands a finished one's result back to the activity that asked for it,
     * the way Android would.
     */
    static void run(ExampleApplication app, int ticks) throws Exception {
        List<Activity> live = new ArrayList<>();
        Map<Activity, Activity> requesters = new HashMap<>();
        Map<Activity, Intent> requests = new HashMap<>();
        int toasts = 0;
        live.add(Robolectric.buildActivity(ExampleActivity.class).setup().get());
        for (int i = 0; i < ticks; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName(), true,
                        app.getClassLoader()).asSubclass(Activity.class);
                Log.i(ExampleApplication.TAG, "start " + screen.getName());
                Activity shown = Robolectric.buildActivity(screen, next).setup().get();
                for (Activity activity : live) {
                    if (shadowOf(activity).getNextStartedActivityForResult() != null) {
                        requesters.put(shown, activity);
                        requests.put(shown, next);
                    }
                }
                live.add(shown);
                shadowOf(Looper.getMainLooper()).idle();
                // the player agrees on the consent screen
                View agree = shown.findViewById(PluginEntry.getId("btn_agree"));
                if (agree != null) {
                    Log.i(ExampleApplication.TAG, "player taps agree");
                    agree.performClick();
                }
            }
            for (Activity shown : new ArrayList<>(requesters.keySet())) {
                if (shown.isFinishing()) {
                    shadowOf(requesters.remove(shown)).receiveResult(requests.remove(shown),
                            shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
                }
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                Log.i(ExampleApplication.TAG, "toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(50);
        }
    }
}
