/*
 * Finds the running process's name by trying three sources in turn, then compares it with the
 * package name. The first non-empty answer wins, and any failure just moves on to the next source.
 */
package com.plugin.sy.base.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Process name checks. When the name cannot be found the process counts as the main one, so the
 * SDK keeps working rather than going silent.
 */
public final class ProcessUtil {

    private ProcessUtil() {
    }

    /**
     * True when the current process name equals the package name, or cannot be found.
     */
    public static boolean isMainProcess(Context context) {
        String processName = getCurrentProcessName(context);
        // For example, package com.example.game running in process com.example.game:push gives
        // false. A null context returns true here before getPackageName is called.
        if (processName.length() == 0 || context == null) {
            return true;
        }
        return processName.equals(context.getPackageName());
    }

    /**
     * Tries Application.getProcessName (API 28+), then the running processes by pid, then
     * /proc/self/cmdline; "" when none gives a name.
     */
    public static String getCurrentProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                String name = Application.getProcessName();
                if (name != null && name.length() > 0) {
                    return name;
                }
            } catch (Exception ignored) {
            }
        }
        if (context != null) {
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
                if (processes != null) {
                    // The list may hold several processes of the app, so the entry is matched by
                    // this pid.
                    int pid = Process.myPid();
                    for (ActivityManager.RunningAppProcessInfo info : processes) {
                        if (info.pid == pid && info.processName != null && info.processName.length() > 0) {
                            return info.processName;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        try (InputStream in = new FileInputStream("/proc/self/cmdline")) {
            // Names longer than 256 bytes are cut at 256.
            byte[] buffer = new byte[256];
            int len = 0;
            int read;
            // One read may return fewer bytes than asked, so reading repeats until the buffer is
            // full or the stream ends.
            while (len < buffer.length && (read = in.read(buffer, len, buffer.length - len)) > 0) {
                len += read;
            }
            int end = 0;
            // cmdline separates arguments with NUL bytes, so the bytes up to the first NUL are the
            // process name; for example "a.b:c\0" yields "a.b:c".
            while (end < len && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, StandardCharsets.UTF_8).trim();
        } catch (Exception ignored) {
        }
        return "";
    }
}
