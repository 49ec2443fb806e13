/*
 * Subscribes to SDKCore's event observable and keeps every event as JSON text, so a case can read
 * back the data of the last event with a given name. Call start before the code under check sends
 * anything and stop afterwards, because both change static SDKCore state.
 */
package com.sy.core.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.plugin.sy.base.Observer;
import com.sy.core.lib.ext.SDKCore;

import org.json.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Records the events the host sends to the plugin through SDKCore's observable. */
public class SentEvents {
    private final List<String> events = new ArrayList<>();
    /**
     * Each notification's argument is kept as the JSON text of one event, in arrival order.
     */
    private final Observer observer = (o, arg) -> events.add((String) arg);

    public SentEvents start() {
        SDKCore.getEventObservable().addObserver(observer);
        // hasComplete is a static flag; setting it here and clearing it in stop keeps one case
        // from leaking it into the next.
        SDKCore.hasComplete = true;
        return this;
    }

    public void stop() {
        SDKCore.hasComplete = false;
        // Removes every observer on the observable, not just this recorder's.
        SDKCore.getEventObservable().deleteObservers();
    }

    /** The data of the last event with this name sent so far. */
    public JSONObject data(String eventName) throws Exception {
        // Runs one second of main-looper time first, so sends posted to the main thread are
        // recorded before the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JSONObject found = null;
        for (String event : events) {
            JSONObject json = new JSONObject(event);
            if (eventName.equals(json.getString("eventName"))) {
                // There is no break, so later matches overwrite earlier ones and the last event of
                // that name wins.
                found = json.getJSONObject("data");
            }
        }
        if (found == null) {
            throw new AssertionError(eventName + " was not sent");
        }
        return found;
    }
}
