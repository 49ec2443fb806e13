/*
 * Tests ClientPrepareConfigPolling with every dependency built from reflection proxies. The
 * UtilFactory proxy answers by method name, the HTTP call records each enqueued callback instead
 * of sending anything, and the executor subclass logs each delay and task while still scheduling
 * them for real. Each test plays the server by calling onResponse or onFailure on a recorded
 * request and runs scheduled tasks by hand, so the requests, delays, tasks and futures lists line
 * up by index with the polling's own steps.
 */
package com.torritor.sy.sdk.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.entity.ClientPrepareConfigResp;
import com.torritor.sy.sdk.core.utils.activity.SyActivityFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;

import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ClientPrepareConfigPollingTest {

    /**
     * Callbacks in enqueue order; entry n belongs to the nth request the polling sent.
     */
    private final List<EntityCallback<SyResp<ClientPrepareConfigResp>>> requests = new ArrayList<>();
    /**
     * Each schedule's delay in whole seconds; toSeconds truncates, so a delay under one second is
     * logged as 0.
     */
    private final List<Long> delays = new ArrayList<>();
    private final List<Runnable> tasks = new ArrayList<>();
    private final List<ScheduledFuture<?>> futures = new ArrayList<>();
    /**
     * Every BaseMessageFactory method returns this value; a test changes it before the polling
     * reads it to see how a non-numeric key is handled.
     */
    private String appKey = "1001";

    /**
     * A single-thread executor whose tasks also really run at their delay; tearDown shuts it down
     * so none fire after the test.
     */
    private final ScheduledThreadPoolExecutor scheduled = new ScheduledThreadPoolExecutor(1) {
        @Override
        public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
            delays.add(unit.toSeconds(delay));
            tasks.add(command);
            // The real future is kept so a test can check whether the polling cancelled it.
            futures.add(super.schedule(command, delay, unit));
            return futures.get(futures.size() - 1);
        }
    };
    @SuppressWarnings("unchecked")
    private final Call<SyResp<ClientPrepareConfigResp>> call = fake(Call.class, (m, a) -> {
        if (m.equals("enqueue")) requests.add((EntityCallback<SyResp<ClientPrepareConfigResp>>) a[0]);
        return new Request.Builder().url("http://localhost/clientPrepareConfig").build();
    });
    /**
     * Dispatch is by method name; any name not listed gets a WebRequestFactory whose every method
     * returns an SyApi whose every method returns the recording call.
     */
    private final UtilFactory utilFactory = fake(UtilFactory.class, (m, a) -> {
        switch (m) {
            case "application": return RuntimeEnvironment.getApplication();
            // this.utilFactory is read when the method is called, after the field has been
            // assigned, so the self-reference is not null.
            case "activity": return new SyActivityFactory(this.utilFactory);
            case "config": return new ConfigFactory(this.utilFactory, null);
            case "base": return fake(com.torritor.sy.sdk.core.utils.app.msg.BaseMessageFactory.class, (n, b) -> appKey);
            case "async": return fake(com.torritor.sy.sdk.core.utils.sync.AsyncFactory.class, (n, b) -> scheduled);
            default: return fake(com.torritor.sy.sdk.core.http.WebRequestFactory.class,
                    (n, b) -> fake(com.torritor.sy.sdk.core.http.api.SyApi.class, (o, c) -> call));
        }
    });
    /**
     * Declared after the fakes because field initializers run in textual order.
     */
    private final ClientPrepareConfigPolling polling =
            new ClientPrepareConfigPolling(utilFactory, new ConcurrentHashMap<>());

    @After
    public void tearDown() {
        scheduled.shutdownNow();
    }

    @Test
    public void pollingFollowsTheServerIntervalUntilStopped() {
        // The second start is ignored while the first is pending, so only one request is recorded.
        polling.startPolling();
        polling.startPolling();
        assertEquals(1, requests.size());
        respond(0, 3600);
        // A refreshSecond of 3600 schedules the next poll 3600 s ahead.
        assertEquals(Arrays.asList(3600L), delays);

        // Running the task by hand sends request 1 at once, without waiting the scheduled hour.
        tasks.get(0).run();
        // A 30 s answer does not shorten the next wait, which is logged as 3600 again, and
        // scheduling it cancels future 0.
        respond(1, 30);
        assertEquals(Arrays.asList(3600L, 3600L), delays);
        assertTrue(futures.get(0).isCancelled());

        tasks.get(1).run();
        // A network failure still schedules a next poll, giving delays its third entry.
        requests.get(2).onFailure(call, new IOException("offline"));
        assertEquals(3, delays.size());

        tasks.get(2).run();
        // stopPolling cancels pending future 2; the late reply to request 3 and a rerun of the old
        // task then schedule and send nothing.
        polling.stopPolling();
        assertTrue(futures.get(2).isCancelled());
        respond(3, 3600);
        tasks.get(2).run();
        assertEquals(3, delays.size());
        assertEquals(4, requests.size());
    }

    @Test
    public void badAppKeyAndSingleRefreshScheduleNothing() {
        // A key that is not a number makes both startPolling and refreshOnce give up before any
        // request; refreshOnce reports it through onFailure.
        appKey = "not-a-number";
        boolean[] failed = {false};
        polling.startPolling();
        polling.refreshOnce(new ClientPrepareConfigPolling.RefreshCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                failed[0] = true;
            }
        });
        assertTrue(failed[0]);
        assertTrue(requests.isEmpty());

        appKey = "1001";
        // A null callback is accepted, and a single refresh never schedules a follow-up, even when
        // the reply carries refreshSecond.
        polling.refreshOnce(null);
        respond(0, 3600);
        assertTrue(delays.isEmpty());
    }

    private void respond(int request, int refreshSecond) {
        // A successful reply: ret 1, the given refreshSecond and an empty features list.
        SyResp<ClientPrepareConfigResp> body = new Gson().fromJson(
                "{\"ret\":1,\"content\":{\"refreshSecond\":" + refreshSecond + ",\"features\":[]}}",
                new TypeToken<SyResp<ClientPrepareConfigResp>>() {
                }.getType());
        requests.get(request).onResponse(call, Response.success(body));
        // Drains the main looper so anything the callback posted to the main thread has run before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A dynamic proxy that passes only the method name and arguments to answer; the returned value
     * must fit the method's return type, or the call fails at runtime.
     */
    private static <T> T fake(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type},
                (proxy, method, args) -> answer.apply(method.getName(), args)));
    }
}
