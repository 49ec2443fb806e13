/*
 * main hands the class to ExampleStart.runQuietly, and the start test asks WatchMan for a token
 * three ways in order: a blocking call on a new thread that is joined, an asynchronous call whose
 * callback result lands in an AtomicReference while the main looper is idled, and a blocking call
 * on the test's main thread. Each call gets a fresh O000000o, and each result's code and token are
 * printed.
 */
package com.sy.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talrelor.deepguard.factory.O000000o;
import com.talrelor.deepguard.mobsec.WatchMan;
import com.talrelor.deepguard.result.AntiCheatResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The anti-cheat token start (README "WatchMan start"): a game asks WatchMan for a device token on a worker thread,
 * asynchronously, and on the main thread, which WatchMan refuses; each result is printed. The anti-cheat SDK's
 * native part is the stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchManStart {

    public static void main(String[] args) {
        ExampleStart.runQuietly(WatchManStart.class);
    }

    @Test
    public void start() throws Exception {
        AtomicReference<AntiCheatResult> worker = new AtomicReference<>();
        Thread thread = new Thread(() -> worker.set(WatchMan.getInstance().getToken(new O000000o(), 1000, "login")));
        thread.start();
        thread.join();
        print("getToken on a worker thread", worker.get());

        AtomicReference<AntiCheatResult> async = new AtomicReference<>();
        WatchMan.getInstance().getTokenAsync(new O000000o(), 1000, "pay", async::set);
        // At most 200 rounds of a 10 ms sleep and one idle of the main looper, so a callback
        // posted there can run; if none arrives within about 2 s, async stays null and print
        // throws NullPointerException.
        for (int i = 0; i < 200 && async.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print("getTokenAsync, answered on the main thread", async.get());

        print("getToken on the main thread", WatchMan.getInstance().getToken(new O000000o(), 1000, "report"));
    }

    private static void print(String call, AntiCheatResult result) {
        ExampleStart.OUT.println(call + " -> code " + result.getCode() + ", token \"" + result.getToken() + "\"");
    }
}
