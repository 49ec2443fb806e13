/*
 * Exercises the SDK's HTTP layer against a MockWebServer that setup registers as a host through
 * SyHostUtil, with an app key in the manifest meta-data. Each test fills the shared per-path
 * answer map that the dispatcher reads, initialises the SDK, then checks one rule: how
 * EntityCallback sorts envelopes and failures, how a failed package check ends the process after a
 * delay, how the encrypting interceptor wraps the request and unwraps the reply, how a cookie is
 * shared across a host's paths, and how @DebounceRequest rejects repeats. Background callbacks
 * land in a queue while the main looper is idled so that posted work runs.
 */
package com.torritor.sy.sdk.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torritor.sy.sdk.WxSDK;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.exception.SyException;
import com.torritor.sy.sdk.core.exception.SyHttpIoException;
import com.torritor.sy.sdk.core.http.converter.gson.RespJsonSyntaxException;
import com.torritor.sy.sdk.core.http.entity.SyImBusinessMsgAckReq;
import com.torritor.sy.sdk.core.utils.Safe;
import com.torritor.sy.sdk.core.utils.host.SyHostUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

@RunWith(RobolectricTestRunner.class)
public class SyHttpRulesTest {

    interface DebouncedApi {
        @DebounceRequest(durationMs = 500)
        @GET("debounced/{id}")
        Call<Object> debounced(@Path("id") int id);

        @GET("free")
        Call<Object> free();
    }

    /**
     * The map is keyed by encoded path only, so query strings do not change the lookup, and a path
     * with no entry answers 404. The dispatcher reads it on the server's thread, hence the
     * concurrent map.
     */
    private final Map<String, Function<RecordedRequest, MockResponse>> answers = new ConcurrentHashMap<>();
    private final MockWebServer server = new MockWebServer();
    /**
     * Holds whatever reached EntityCallback, either a SyResp body or a Throwable, for await to
     * take. finished counts runs of the step passed to EntityCallback's constructor.
     */
    private final BlockingQueue<Object> got = new LinkedBlockingQueue<>();
    private final AtomicInteger finished = new AtomicInteger();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                Function<RecordedRequest, MockResponse> answer = answers.get(r.getRequestUrl().encodedPath());
                return answer == null ? new MockResponse().setResponseCode(404) : answer.apply(r);
            }
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        // The meta-data is written into the shadow package info before any init, so the SDK finds
        // SY_APP_KEY when it reads the application info.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putString("SY_APP_KEY", "1001");
        // Registering the server's root URL as a host is what routes the SDK's requests to the
        // dispatcher above.
        SyHostUtil.addNewHost(app, server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void answer(String path, int code, String body) {
        answers.put(path, r -> new MockResponse().setResponseCode(code).setBody(body));
    }

    /**
     * Polls up to 500 times for 10 ms each, about 5 s, and idles the main looper between polls
     * because callbacks may be posted there. The extra idle after a hit lets work the callback
     * posted run before the assertions, such as the toast.
     */
    private static Object await(BlockingQueue<Object> queue) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object o = queue.poll(10, TimeUnit.MILLISECONDS);
            if (o != null) {
                shadowOf(Looper.getMainLooper()).idle();
                return o;
            }
        }
        throw new AssertionError("no callback");
    }

    /** The ack call answered with the given status and body; returns what reached the EntityCallback */
    private Object call(int code, String body) throws InterruptedException {
        answer("/imBusinessMsgAck", code, body);
        // Every call uses the same path, so each answer replaces the previous reply. onFailure
        // calls super before queueing the Throwable, so the base class's failure handling is done
        // by the time await returns.
        SyGlobalUtils.syUtil().sy().imBusinessMsgAck(new SyImBusinessMsgAckReq())
                .enqueue(new EntityCallback<SyResp<Boolean>>(finished::incrementAndGet) {
                    @Override
                    public void onResponse(SyResp<Boolean> body) {
                        got.add(body);
                    }

                    @Override
                    public void onFailure(Call<SyResp<Boolean>> c, Throwable t) {
                        super.onFailure(c, t);
                        got.add(t);
                    }
                });
        return await(got);
    }

    @Test
    public void entityCallbackSortsTheEnvelope() throws Exception {
        WxSDK.getInstance().init(app);
        SyResp<?> ok = (SyResp<?>) call(200, "{\"ret\":1,\"msg\":\"ok\",\"content\":true}");
        assertEquals(Boolean.TRUE, ok.getContent());
        // 505 is outside the token range and reaches onResponse like any other ret
        assertEquals(505, (int) ((SyResp<?>) call(200, "{\"ret\":505,\"msg\":\"x\"}")).getRet());

        // ret 501..504: the user is logged out and the call fails instead of reaching onResponse
        WxSDK.getInstance().initUserInfo("42", "u", "tk");
        // initUserInfo takes the id as the string "42" and the config holds it as 42. That user is
        // what the expired-token reply must clear.
        assertEquals(42, (int) SyGlobalUtils.config().getUserId());
        assertTrue(call(200, "{\"ret\":504,\"msg\":\"expired\"}") instanceof SyException);
        assertNull(SyGlobalUtils.config().getUserInfo());
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());

        // A 200 reply whose body is not JSON fails during conversion, and the exception keeps the
        // raw body for inspection.
        Object bad = call(200, "<html>busy</html>");
        assertTrue(bad instanceof RespJsonSyntaxException);
        assertEquals("<html>busy</html>", ((RespJsonSyntaxException) bad).getResponseBody());
        // A 500 status fails as an IO-level exception rather than going through body parsing. That
        // is the fifth call, so finished reaches 5.
        assertTrue(call(500, "{}") instanceof SyHttpIoException);
        // The init step registered with the callback is finished once per call, success or failure
        assertEquals(5, finished.get());
    }

    @Test
    public void badSignatureEndsTheApp() throws Exception {
        // The answer is set before init because init itself calls checkThirdSDK. ret 4001 leads to
        // the toast and to a process kill that fires 3 s later.
        answer("/checkThirdSDK", 200, "{\"ret\":4001,\"msg\":\"sign\"}");
        WxSDK.getInstance().init(app);
        // The check replies on a background thread, so the loop waits up to 500 × 10 ms for the
        // toast to appear.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("检查到包体已损坏，3秒后退出游戏", ShadowToast.getTextOfLatestToast());
        assertFalse(SyGlobalUtils.config().isSignVerify());
        // Right after the toast the process is still alive. Only the 3 s idle on the main looper
        // runs the delayed kill.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void secretInterceptorEncryptsTheBodyAndDecryptsTheReply() throws Exception {
        WxSDK.getInstance().init(app);
        BlockingQueue<Object> sent = new LinkedBlockingQueue<>();
        answers.put("/secret", r -> {
            // The server derives the AES key as SHA-256 of the request's timestamp header, which
            // the interceptor must have added. It records that key and the raw request body for
            // the checks after the call.
            byte[] key = Safe.calculateToByte(r.getHeader("timestamp"), Safe.Type.SHA_256);
            sent.add(key);
            sent.add(r.getBody().readUtf8());
            // The reply's content is AES-encrypted and then Base64-encoded, and msg is Base64 of
            // UTF-8 text. The encrypt-version v1 header on the reply lets the interceptor turn it
            // back into plain JSON.
            String content = Base64.getEncoder().encodeToString(
                    Safe.aes().encrypt("{\"b\":2}".getBytes(StandardCharsets.UTF_8), key, Safe.aes().defaultIv()));
            String msg = Base64.getEncoder().encodeToString("完成".getBytes(StandardCharsets.UTF_8));
            return new MockResponse().setHeader("encrypt-version", "v1")
                    .setHeader("Content-Type", "application/json; charset=utf-8")
                    .setBody("{\"ret\":1,\"msg\":\"" + msg + "\",\"content\":\"" + content + "\"}");
        });
        // The request opts in with the encrypt-version header. It is sent through the SDK's own
        // OkHttpClient so that client's interceptors apply.
        Request request = new Request.Builder().url(server.url("/secret")).header("encrypt-version", "v1")
                .post(RequestBody.create("{\"a\":1}", MediaType.get("application/json"))).build();
        String reply = SyGlobalUtils.syUtil().httpClient().newCall(request).execute().body().string();
        // Compared as parsed JSON, so key order and spacing do not matter. content comes back as
        // an object, not a string.
        assertEquals(JsonParser.parseString("{\"ret\":1,\"msg\":\"完成\",\"content\":{\"b\":2}}"), JsonParser.parseString(reply));
        // The request body is strict JSON {"data": base64(AES(body, SHA-256(timestamp)))}
        byte[] key = (byte[]) sent.take();
        String data = new Gson().getAdapter(JsonObject.class).fromJson((String) sent.take()).get("data").getAsString();
        // Decrypting with the same key and the default IV must give back the original body byte
        // for byte.
        byte[] plain = Safe.aes().decrypt(Base64.getDecoder().decode(data), key, Safe.aes().defaultIv());
        assertEquals("{\"a\":1}", new String(plain, StandardCharsets.UTF_8));
    }

    @Test
    public void aCookieSetOnOnePathGoesWithTheHostsOtherRequests() throws Exception {
        WxSDK.getInstance().init(app);
        // /login sets the cookie with Path=/, so the client's cookie store must send it on /role
        // even with a query string. The /role answer echoes the Cookie header back as its body.
        answers.put("/login", r -> new MockResponse().addHeader("Set-Cookie", "session=s1; Path=/"));
        answers.put("/role", r -> new MockResponse().setBody(String.valueOf(r.getHeader("Cookie"))));
        OkHttpClient client = SyGlobalUtils.syUtil().httpClient();
        client.newCall(new Request.Builder().url(server.url("/login")).build()).execute().close();
        assertEquals("session=s1", client.newCall(new Request.Builder().url(server.url("/role?id=1")).build()).execute().body().string());
    }

    @Test
    public void debounceRejectsRepeatsOfOneTemplateWithinTheWindow() throws Exception {
        WxSDK.getInstance().init(app);
        answer("/debounced/1", 200, "{}");
        answer("/debounced/3", 200, "{}");
        answer("/free", 200, "{}");
        // create builds the interface against the SY_SERVER host, which setup pointed at the mock
        // server.
        DebouncedApi api = SyGlobalUtils.syUtil().create(ReqServer.SY_SERVER, DebouncedApi.class);
        // The window is keyed by path template, so debounced/1 and debounced/2 share
        // debounced/{id}.
        assertTrue(api.debounced(1).execute().isSuccessful());
        try {
            // Another value of the same path template falls in the same window
            api.debounced(2).execute();
            fail();
        } catch (RequestDebouncedException expected) {
        }
        // Two quick calls to free both succeed, so the window applies only to annotated methods.
        assertTrue(api.free().execute().isSuccessful());
        assertTrue(api.free().execute().isSuccessful());
        // Sleeping 600 ms outlasts the 500 ms window, so the next id goes through.
        Thread.sleep(600);
        assertTrue(api.debounced(3).execute().isSuccessful());
    }
}
