/*
 * Keeps an integer status for each message id in a private SharedPreferences file, so statuses
 * outlive the process and age out after 24 hours. Each message uses two keys that share the id as
 * suffix: a status key and a timestamp key. Every write or removal touches both. Reads drop stale
 * entries on the spot, while a background task started when the class first loads, and the
 * explicit cleanup call, sweep the rest. Every method catches its exceptions and only logs them,
 * so failures fall back to defaults or no-ops.
 */
package com.torritor.sy.sdk.core.http.sse;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.torritor.sy.sdk.core.SyGlobalUtils;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SSEMessageCacheManager {
    private static final String TAG = "sy-SSEMessageCacheManager";
    // 消息ID前缀
    private static final String MESSAGE_STATUS_PREFIX = "msg_status_";
    /**
     * Written next to every status so its age can be checked. A status with no timestamp reads as
     * 0, and neither getMessageStatus nor the scheduled sweep treats it as expired.
     */
    private static final String TIMESTAMP_PREFIX = "timestamp_";
    
    // SharedPreferences名称
    private static final String PREF_NAME = "sse_message_persistence";

    /**
     * Counts keys, not messages, so the limit is passed once about 50 messages are stored.
     */
    private static final int MAX_SHARED_PREFS_SIZE = 100;
    // 缓存过期时间（24小时，单位毫秒）
    private static final long CACHE_EXPIRE_TIME = TimeUnit.HOURS.toMillis(24);

    // 创建一个固定大小为1的调度线程池，用于执行定时任务
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    // 静态初始化块，初始化调度器
    static {
        // 提交一个每隔30分钟执行一次的任务，延迟30分钟执行
        scheduler.scheduleAtFixedRate(() -> {
            // The task first runs 30 minutes after the class loads and then every 30 minutes on
            // the single scheduler thread. Catching everything here matters because an exception
            // escaping a fixed-rate task cancels all later runs.
            try {
                Log.d(TAG, "static initializer: 30");
                // 获取上下文
                Context context = SyGlobalUtils.syUtil().application();
                SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

                // 如果SharedPreferences条目超过100个，清理旧条目
                if (prefs.getAll().size() > MAX_SHARED_PREFS_SIZE) {
                    Log.d(TAG, "static initializer: cleanupOldSharedPrefsEntries");
                    cleanupOldSharedPrefsEntries(prefs);
                }

                // 清理过期的消息
                cleanupExpiredMessages(prefs);
            } catch (Exception e) {
                // 捕获异常并记录日志
                Log.d(TAG, "static initializer: ");
            }
        }, 30, 30, TimeUnit.MINUTES);
    }

    /**
     * 清理SharedPreferences中过期的消息
     */
    private static void cleanupExpiredMessages(SharedPreferences prefs) {
        try {
            Log.d(TAG, "cleanupExpiredMessages: start");

            long currentTime = System.currentTimeMillis();
            // Anything saved more than 24 hours before now is expired. For example, at 100,000,000
            // ms the threshold is 13,600,000 ms.
            long expireThreshold = currentTime - CACHE_EXPIRE_TIME;

            SharedPreferences.Editor editor = prefs.edit();
            // Only timestamp keys are scanned, so status keys that never got a timestamp survive
            // this sweep, and cleanup removes those. The removals take effect only at apply, after
            // the loop.
            for (String key : prefs.getAll().keySet()) { // 遍历SharedPreferences中的所有键
                if (key.startsWith(TIMESTAMP_PREFIX)) { // 检查键是否以时间戳前缀开头
                    long timestamp = prefs.getLong(key, 0); // 获取时间戳值
                    if (timestamp > 0 && timestamp < expireThreshold) { // 判断时间戳是否过期
                        String messageId = key.substring(TIMESTAMP_PREFIX.length()); // 获取消息ID
                        editor.remove(MESSAGE_STATUS_PREFIX + messageId); // 移除消息状态
                        editor.remove(TIMESTAMP_PREFIX + messageId); // 移除时间戳
                    }
                }
            }
            editor.apply(); // 应用更改
        } catch (Exception e) {
            Log.d(TAG, "cleanupExpiredMessages: e =" + e.getMessage());
        }
    }

    /**
     * 保存消息状态
     */
    public static void saveMessageStatus(String messageId, int status) {
        Log.d(TAG, "saveMessageStatus: traceId =" + messageId);
        try {
            Context context = SyGlobalUtils.syUtil().application();
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

            // While the file is over the limit, it is trimmed first; the given status is written
            // either way.
            if (prefs.getAll().size() > MAX_SHARED_PREFS_SIZE) {
                // 如果超过最大尺寸，进行清理
                cleanupOldSharedPrefsEntries(prefs);
            }
            // Status and timestamp go through one editor, so apply writes them together. Saving
            // again under the same id overwrites both and restarts its 24-hour window.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(MESSAGE_STATUS_PREFIX + messageId, status);
            editor.putLong(TIMESTAMP_PREFIX + messageId, System.currentTimeMillis());
            editor.apply();
        } catch (Exception e) {
            Log.d(TAG, "saveMessageStatus: e =" + e.getMessage());
        }
    }

    /**
     * 获取消息状态
     */
    public static int getMessageStatus(String messageId, int defaultStatus) {
        try {
            Log.d(TAG, "getMessageStatus: traceId =" + messageId);
            Context context = SyGlobalUtils.syUtil().application();
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

            // 检查时间戳是否过期
            long timestamp = prefs.getLong(TIMESTAMP_PREFIX + messageId, 0);
            // A status saved 25 hours ago fails this check, is deleted, and the default is
            // returned. One with no timestamp skips the check and returns whatever status is
            // stored.
            if (timestamp > 0 && System.currentTimeMillis() - timestamp > CACHE_EXPIRE_TIME) {
                // 已过期，移除并返回默认值
                removeMessageStatus(messageId);
                return defaultStatus;
            }

            return prefs.getInt(MESSAGE_STATUS_PREFIX + messageId, defaultStatus);
        } catch (Exception e) {
            Log.d(TAG, "getMessageStatus: e =" + e.getMessage());
        }
        return defaultStatus;
    }

    /**
     * 移除消息状态
     */
    public static void removeMessageStatus(String messageId) {
        try {
            Context context = SyGlobalUtils.syUtil().application();
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

            // Removing an id that was never saved changes nothing.
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(MESSAGE_STATUS_PREFIX + messageId);
            editor.remove(TIMESTAMP_PREFIX + messageId);
            editor.apply();
        } catch (Exception e) {
            Log.d(TAG, "removeMessageStatus: e =" + e.getMessage());
        }
    }



    /**
     * 清理SharedPreferences中较旧的条目
     * 注意：由于SharedPreferences没有提供按时间排序的能力，这里只能随机清理部分数据
     */
    private static void cleanupOldSharedPrefsEntries(SharedPreferences prefs) {
        try {
            Log.d(TAG, "cleanupOldSharedPrefsEntries: start");
            SharedPreferences.Editor editor = prefs.edit();

            // 获取所有条目
            Map<String, ?> allEntries = prefs.getAll();

            // 删除约25%的条目
            int entriesToDelete = Math.max(25, allEntries.size() / 4);
            // The quota is in keys. With 120 keys it is max(25, 30) = 30, and each removed message
            // adds 2, so removal stops after 15 messages. With 102 keys the quota is 25, and 13
            // messages (26 keys) go, because the check runs before the count is raised.
            int deletedCount = 0;
            long currentTime = System.currentTimeMillis();

            // Messages are visited in the iteration order of the map from getAll, not by age, so
            // which unexpired messages are dropped is not chosen by time. Expired ones are removed
            // even after the quota is met, and they also use up quota.
            for (String key : allEntries.keySet()) {
                if (key.startsWith(MESSAGE_STATUS_PREFIX)) {
                    String messageId = key.substring(MESSAGE_STATUS_PREFIX.length());
                    // 检查时间戳
                    long timestamp = prefs.getLong(TIMESTAMP_PREFIX + messageId, 0);

                    // 优先删除已过期的
                    if (timestamp > 0 && currentTime - timestamp > CACHE_EXPIRE_TIME) {
                        editor.remove(MESSAGE_STATUS_PREFIX + messageId);
                        editor.remove(TIMESTAMP_PREFIX + messageId);
                    } else if (deletedCount < entriesToDelete) {
                        // 未达到删除数量时，删除其余条目
                        editor.remove(MESSAGE_STATUS_PREFIX + messageId);
                        editor.remove(TIMESTAMP_PREFIX + messageId);
                    } else {
                        // Unexpired messages beyond the quota are kept.
                        continue;
                    }
                    // Each message is two keys, and the quota counts keys
                    deletedCount += 2;
                }
            }

            editor.apply();

        } catch (Exception e) {
            Log.d(TAG, "cleanupOldSharedPrefsEntries: e =" + e.getMessage());
        }
    }

    /**
     * 清理所有过期数据
     */
    public static void cleanup() {
        try {
            Log.d(TAG, "cleanup: ");
            Context context = SyGlobalUtils.syUtil().application();
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // 获取所有条目
            Map<String, ?> allEntries = prefs.getAll();
            // 删除过期的条目
            long currentTime = System.currentTimeMillis();
            // Unlike the scheduled sweep, this one starts from status keys, and it also drops
            // statuses with no timestamp. Timestamp keys whose status is already gone are not
            // reached here.
            for (String key : allEntries.keySet()) {
                if (key.startsWith(MESSAGE_STATUS_PREFIX)) {
                    String messageId = key.substring(MESSAGE_STATUS_PREFIX.length());
                    long timestamp = prefs.getLong(TIMESTAMP_PREFIX + messageId, 0);
                    // 如果时间戳过期或者不存在时间戳，则删除相关条目
                    if (timestamp == 0 || currentTime - timestamp > CACHE_EXPIRE_TIME) {
                        editor.remove(MESSAGE_STATUS_PREFIX + messageId);
                        editor.remove(TIMESTAMP_PREFIX + messageId);
                    }
                }
            }
            // 应用修改
            editor.apply();
        } catch (Exception e) {
            // 捕获并记录任何异常
            Log.d(TAG, "cleanup: e =" + e.getMessage());
        }
    }
}
