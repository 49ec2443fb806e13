/*
 * Tests the SSE connection manager end to end. A MockWebServer takes acknowledgement posts to
 * imBusinessMsgAck, while a loopback ServerSocket serves the event stream, keeping each accepted
 * socket open so the test can write events when it wants. Setup points the SY host at the mock
 * server and the im_server business host at the socket, and login then opens the stream for user
 * 42 with app key 1001. The tests check which business messages are acknowledged, how repeats are
 * dropped through the sse_message_persistence status file, and how pings and silence keep or drop
 * the stream on the main looper's clock.
 */
package com.torritor.sy.sdk.core.http.sse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torritor.sy.sdk.WxSDK;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.utils.host.BusinessHostUtil;
import com.torritor.sy.sdk.core.utils.host.SyHostUtil;
import com.torritor.sy.sdk.plugin.propocol.view.UserProtocolActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SSEConnectionManagerTest {

    private static final String PING = "{\"type\":\"ping\"}";
    private final MockWebServer syServer = new MockWebServer();
    /**
     * Each acknowledged traceId in arrival order. lastAck keeps the latest ack body and is
     * volatile because the dispatcher thread writes it while the test thread reads it.
     */
    private final BlockingQueue<String> acks = new LinkedBlockingQueue<>();
    /** the SSE stream: a loopback server that keeps each stream open and writes events on demand */
    private final ServerSocket sseServer;
    /**
     * streams hands each new stream to the test once. opened keeps every stream for closing in
     * tearDown, and streamRequests holds each stream's request line.
     */
    private final BlockingQueue<Socket> streams = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> streamRequests = new LinkedBlockingQueue<>();
    private final List<Socket> opened = new CopyOnWriteArrayList<>();
    private volatile JsonObject lastAck;
    private Application app;

    public SSEConnectionManagerTest() throws IOException {
        // Port 0 takes any free port, and binding to the loopback address keeps the stream local.
        // The backlog is 5.
        sseServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    }

    @Before
    public void setUp() throws Exception {
        syServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                if (!r.getPath().startsWith("/imBusinessMsgAck")) {
                    return new MockResponse().setResponseCode(404);
                }
                // The traceId is queued before the reply is built, so the test sees the ack while
                // a delayed reply is still outstanding.
                lastAck = JsonParser.parseString(r.getBody().readUtf8()).getAsJsonObject();
                String traceId = lastAck.get("traceId").getAsString();
                acks.add(traceId);
                // "t2" is not recorded by the server (content false) and answers late, so it is in flight for a while
                boolean recorded = !traceId.equals("t2");
                return new MockResponse().setBodyDelay(recorded ? 0 : 300, TimeUnit.MILLISECONDS)
                        .setBody("{\"ret\":1,\"msg\":\"\",\"content\":" + recorded + "}");
            }
        });
        syServer.start();
        // Reads the request line, skips headers up to the blank line, then writes a 200
        // text/event-stream header with no length so the response stays open. The loop ends when
        // closing the server socket makes accept throw.
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket s = sseServer.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    streamRequests.add(in.readLine());
                    while (!in.readLine().isEmpty()) {
                    }
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: text/event-stream\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                    s.getOutputStream().flush();
                    streams.add(s);
                    opened.add(s);
                }
            } catch (IOException closed) {
            }
        });
        // A daemon thread, so it cannot keep the JVM alive once the tests end.
        accept.setDaemon(true);
        accept.start();

        app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putString("SY_APP_KEY", "1001");
        SyHostUtil.addNewHost(app, syServer.url("/").toString());
        WxSDK.getInstance().init(app);
        // Saving im_server as the socket's address, after init, is what sends the stream
        // connection to the socket.
        BusinessHostUtil.saveBusinessHost(Collections.singletonMap("im_server", "http://127.0.0.1:" + sseServer.getLocalPort()),
                null, SyGlobalUtils.instance().getUtilFactory());
    }

    @After
    public void tearDown() throws Exception {
        SSEConnectionManager.getInstance().sseCancel();
        sseServer.close();
        for (Socket s : opened) {
            s.close();
        }
        syServer.shutdown();
    }

    /** Logs in with a saved user and auto-login, as a returning player does; the login opens the stream */
    private Socket login() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Protocol agreement and auto-login are set before login, which then uses the user 42 and
        // token tk saved by initUserInfo.
        UserProtocolActivity.setAgree(activity, true);
        SyGlobalUtils.config().setSelectAutoLogin(true);
        WxSDK.getInstance().initUserInfo("42", "u", "tk");
        WxSDK.getInstance().login(activity);
        Socket stream = await(streams);
        String request = streamRequests.take();
        // The stream URL must carry userId, appkey and token in that order, checked by substring.
        assertTrue(request, request.startsWith("GET /sse/stream?") && request.contains("userId=42&appkey=1001&token=tk"));
        return stream;
    }

    /**
     * Polls up to 1000 times for 10 ms each, about 10 s, idling the main looper between polls so
     * posted work runs.
     */
    private static <T> T await(BlockingQueue<T> queue) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = queue.poll(10, TimeUnit.MILLISECONDS);
            if (t != null) {
                return t;
            }
        }
        throw new AssertionError("nothing arrived");
    }

    /**
     * Each string becomes one SSE event: "data: ", the text and a blank line. All events go out in
     * one flush, so they can arrive together.
     */
    private static void send(Socket stream, String... data) throws IOException {
        StringBuilder events = new StringBuilder();
        for (String d : data) {
            events.append("data: ").append(d).append("\n\n");
        }
        stream.getOutputStream().write(events.toString().getBytes(StandardCharsets.UTF_8));
        stream.getOutputStream().flush();
    }

    /**
     * Builds a business message with outer ids, for example msg("t0", 7, 1001) gives
     * {"msgType":"business","traceId":"t0","userId":7,"appkey":1001}.
     */
    private static String msg(String traceId, int userId, int appkey) {
        return "{\"msgType\":\"business\",\"traceId\":\"" + traceId + "\",\"userId\":" + userId + ",\"appkey\":" + appkey + "}";
    }

    /**
     * Waits up to 1000 × 10 ms for msg_status_ plus the traceId to appear in the status file. It
     * does not fail on timeout, so the assertion after it does.
     */
    private void awaitStatusSaved(String traceId) throws InterruptedException {
        for (int i = 0; i < 1000 && !app.getSharedPreferences("sse_message_persistence", 0).contains("msg_status_" + traceId); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void businessMessagesAreCheckedDeduplicatedAndAcknowledged() throws Exception {
        // A status file already over its 100 keys is trimmed and still takes the new status (t1 below)
        SharedPreferences.Editor full = app.getSharedPreferences("sse_message_persistence", 0).edit();
        // 51 entries of a status key plus a timestamp key make 102 keys, just over the 100 the
        // comment above names.
        for (int i = 0; i < 51; i++) {
            full.putInt("msg_status_old" + i, 1).putLong("timestamp_old" + i, System.currentTimeMillis());
        }
        full.commit();
        Socket stream = login();
        // Another user's and another game's messages are dropped; the nested ids stand in for absent outer ones
        send(stream, msg("t0", 7, 1001), msg("t0", 42, 999),
                "{\"msgType\":\"business\",\"traceId\":\"t1\",\"businessMessage\":{\"userId\":42,\"appkey\":1001}}");
        // Only t1 is acknowledged: one t0 has user 7 and the other app key 999. The ack echoes the
        // user and app key taken from t1's nested object.
        assertEquals("t1", await(acks));
        assertEquals(42, lastAck.get("userId").getAsInt());
        assertEquals(1001, lastAck.get("appkey").getAsInt());
        // sign must be exactly 32 hex digits.
        assertTrue(lastAck.get("sign").getAsString().matches("[0-9a-fA-F]{32}"));
        awaitStatusSaved("t1");
        // With 0 as the default, the status reads 1 once it has been saved.
        assertEquals(1, SSEMessageCacheManager.getMessageStatus("t1", 0));

        // t1 was consumed; t2 arrives twice while its ack is in flight
        send(stream, msg("t1", 42, 1001), msg("t2", 42, 1001), msg("t2", 42, 1001));
        // t1 brings no second ack, since it would have come first in the queue. The first t2 is
        // acked, and the second arrives while that reply is delayed 300 ms, so it is dropped and
        // acks stays empty.
        assertEquals("t2", await(acks));
        awaitStatusSaved("t2");
        assertNull(acks.poll());
        // The server did not record t2, so a later delivery is handled again
        send(stream, msg("t2", 42, 1001));
        assertEquals("t2", await(acks));
    }

    /**
     * Reads one byte with a 200 ms timeout. A timeout means the stream is still open, while -1 or
     * an IOException means the client closed it.
     */
    private static boolean isOpen(Socket stream) throws IOException {
        stream.setSoTimeout(200);
        try {
            return stream.getInputStream().read() != -1;
        } catch (SocketTimeoutException stillOpen) {
            return true;
        } catch (IOException reset) {
            return false;
        }
    }

    @Test
    public void heartbeatKeepsTheStreamAndSilenceReconnects() throws Exception {
        Socket stream = login();
        // An acknowledged message shows the stream's open (and its heartbeat timer) was handled
        send(stream, msg("h1", 42, 1001));
        assertEquals("h1", await(acks));
        // 90 s of main-looper time is still inside the first 100..150 s timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        send(stream, PING, msg("h2", 42, 1001));
        assertEquals("h2", await(acks));
        // The ping at 90 s moved the 100..150 s timeout to 190..240 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(99));
        assertTrue(isOpen(stream));
        assertTrue(streams.isEmpty());
        // Silence past the timeout drops the stream and reconnects after the 20..40 s back-off
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertFalse(isOpen(stream));
        await(streams);
        // The reconnect carries the same user, app key and token.
        assertTrue(streamRequests.take().contains("userId=42&appkey=1001&token=tk"));
    }
}
