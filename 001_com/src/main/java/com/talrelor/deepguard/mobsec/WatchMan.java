/*
 * Produces an AntiCheatResult that holds a token for a business id, either through a callback or
 * by blocking the caller. Both paths wrap a DynamicTask in a FutureTask and wait for it with a
 * timeout clamped to 100–10000 ms. On timeout or failure they build a fallback token from
 * NsDeepGuard.ioctl: code 302 with the timeout appended, or 301 on its own. The async path hands
 * the task and its waiter to two separate O00000o0 instances and posts the result to the main
 * looper. The sync path refuses the main thread and runs the task on a new thread.
 */
package com.talrelor.deepguard.mobsec;

import android.os.Handler;
import android.os.Looper;

import com.talrelor.deepguard.NsDeepGuard;
import com.talrelor.deepguard.O0000Oo.O00000o0;
import com.talrelor.deepguard.callback.GetTokenCallback;
import com.talrelor.deepguard.factory.O000000o;
import com.talrelor.deepguard.result.AntiCheatResult;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 获取设备令牌
 */
public class WatchMan {
    // Pool1: 执行获取token的任务
    private static final class Pool1Holder {
        static final O00000o0 INSTANCE = new O00000o0();
    }
    
    // Pool2: 等待任务结果并处理超时
    private static final class Pool2Holder {
        static final O00000o0 INSTANCE = new O00000o0();
    }

    /**
     * 输入业务号并获取安全token
     */
    public void getTokenAsync(final O000000o factory, final int timeOut, final String businessId, final GetTokenCallback getTokenCallback) {

        // A null callback throws at once because no result could be delivered; it is checked first
        // so that a null businessId can still be reported through it.
        if (getTokenCallback == null) {
            throw new IllegalArgumentException();
        }

        if (businessId == null) {
            getTokenCallback.onResult(new AntiCheatResult("", 203, "businessId invalid", ""));
            return;
        }
        //验证超时时间是否合法
        final int timeout = timeOut < 100 || timeOut >10000 ? 3000 : timeOut;

        FutureTask<AntiCheatResult> task = new FutureTask<>(new DynamicTask(factory, businessId));
        
        // 将获取token的任务提交到 Pool1
        Pool1Holder.INSTANCE.O000000o(task);

        // 将等待结果与超时处理提交到 Pool2
        Pool2Holder.INSTANCE.O000000o(new Runnable() {
            @Override
            public void run() {
                AntiCheatResult result;
                String token;
                try {
                    // This blocks the waiter, not the caller, for at most timeout ms; for example,
                    // a token ready after 1200 ms with a 3000 ms timeout is returned as it is.
                    result = task.get(timeout, TimeUnit.MILLISECONDS);
                } catch (TimeoutException ignore) {
                    task.cancel(true);
                    // 传入超时标识与超时时长
                    token = NsDeepGuard.ioctl(8, CODE_302 + "|" + timeout);
                    // The fallback carries code 200 and the caller's businessId, so it reaches the
                    // callback looking like a normal success.
                    result = new AntiCheatResult(token, 200, "success", businessId);
                } catch (Exception ignore) {
                    token = NsDeepGuard.ioctl(8, CODE_301);
                    result = new AntiCheatResult(token, 200, "success", businessId);
                }
                final AntiCheatResult tempResult = result;
                // 回调至主线程
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        getTokenCallback.onResult(tempResult);
                    }
                });
            }
        });
    }

    public AntiCheatResult getToken(final O000000o factory, final int timeOut, final String businessId) {
        if (businessId == null) {
            return new AntiCheatResult("", 203, "businessId invalid", "");
        }

        // The blocking wait below could hold the UI thread for up to 10000 ms, so code 202 is
        // returned instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return new AntiCheatResult("", 202, "error. run on main thread", "");
        }

        //验证超时时间是否合法
        final int timeout = (timeOut < 100 || timeOut > 10000) ? 3000 : timeOut;

        // Each call starts its own thread instead of using the instances that getTokenAsync
        // shares.
        FutureTask<AntiCheatResult> task = new FutureTask<>(new DynamicTask(factory, businessId));
        // 直接用新线程执行
        new Thread(task).start();
        AntiCheatResult result;
        String token;
        try {
            result =  task.get(timeout, TimeUnit.MILLISECONDS);
        } catch (TimeoutException ignore) {
            task.cancel(true);
            // 传入超时标识与超时时长并获取token
            token = NsDeepGuard.ioctl(8, CODE_302 + "|" + timeout);
            result = new AntiCheatResult(token, 200, "success", businessId);
        } catch (Exception ignore) {
            token = NsDeepGuard.ioctl(8, CODE_301);
            result = new AntiCheatResult(token, 200, "success", businessId);
        }
        return result;
    }

    /**
     * Its call catches everything thrown by parseResult, so the FutureTask ends with a 301
     * fallback instead of an ExecutionException.
     */
    private class DynamicTask implements Callable<AntiCheatResult> {
        private final String businessId;
        private final O000000o factory;

        public DynamicTask(O000000o factory, String businessId) {
            this.businessId = businessId;
            this.factory = factory;
        }

        @Override
        public AntiCheatResult call() throws Exception {
            AntiCheatResult result;

            try {
                result = parseResult(factory, businessId);
            } catch (Exception ignore) {
                String token = NsDeepGuard.ioctl(8, CODE_301);
                result = new AntiCheatResult(token, 200, "success", businessId);
            }
            return result;
        }
    }

    /**
     * The code is taken from O000000o.O000000o applied to the whole byte array; only code 200
     * yields a token, built from the bytes after the first four.
     */
    private static AntiCheatResult parseResult(O000000o factory, String businessId) {
        AntiCheatResult result;
        byte[] token = factory.O000000o(businessId);
        int code = AntiCheatResult.getCode(com.talrelor.deepguard.O0000Oo.O000000o.O000000o(token));
        if (code == 200) {
            // Decodes with the platform default charset; a length below four makes this
            // constructor throw, and DynamicTask turns that into a 301 fallback.
            String returnToken = new String(token, 4, token.length-4);
            result = new AntiCheatResult(returnToken, 200, "success", businessId);
        } else {
            result = new AntiCheatResult("",code, AntiCheatResult.getCodeStr(code), "");
        }
        return result;
    }

    // 封装主线程的handler
    static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private WatchMan() {}

    /**
     * 单例
     */
    private static class Singleton {
        /**
         * Created on the first getInstance call; class initialization makes this thread-safe
         * without locks.
         */
        static final WatchMan INSTANCE = new WatchMan();

    }

    public static WatchMan getInstance() {
        return Singleton.INSTANCE;
    }

    // ********** 识别错误码 ********** //
    private static final String CODE_301 = "301";
    /**
     * Sent on its own for general failures (301) or in the form "302|3000" for a 3000 ms timeout.
     */
    private static final String CODE_302 = "302";
}
