/*
 * Static helpers: a shared Gson, enum-keyed map conversion, MD5 hex, a signature that sorts keys
 * before hashing, signing-certificate fingerprints, a logging dynamic proxy, Base64 without line
 * breaks, and a Date subclass for day bounds and formatting. Every digest goes through the private
 * hex helper, so all hashes come out lower-case with two characters per byte. md5 throws
 * IllegalStateException on failure, while getSignListToStr logs and returns what it has built so
 * far.
 */
package com.torritor.sy.sdk.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class Utils {
    public static final String TAG = "sy-utils";

    /**
     * One Gson serves the whole process; Gson instances are thread-safe.
     */
    public static final Gson gson = new Gson();

    /**
     * Keys that name no constant of type (HOST_CONFIG also carries CONFIG_NAME and sort) are
     * skipped.
     */
    public static <E extends Enum<E>> Map<E, String> stringMapToEnumMap(Map<String, String> map, Class<E> type) {
        // Example: with constants A and B, {"A":"1","X":"2"} gives {A:"1"}; matching is exact and
        // case-sensitive, and a null map gives an empty map.
        Map<E, String> result = new HashMap<>();
        if (map == null) return result;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // The linear scan, rather than Enum.valueOf, lets unknown keys be skipped without an
            // exception.
            for (E constant : type.getEnumConstants()) {
                if (constant.name().equals(entry.getKey())) {
                    result.put(constant, entry.getValue());
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String src) {
        try {
            // MD5 yields 16 bytes, so the result is always 32 hex characters.
            return hex(MessageDigest.getInstance("MD5").digest(src.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // A null src also ends here: its NullPointerException is wrapped as
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * MD5 of the entries sorted by key and joined as "k1=v1&k2=v2".
     */
    public static String generateSignMD5(Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        // TreeMap sorts keys in natural order, so {b=2, a=1} becomes "a=1&b=2" before hashing; a
        // null value is written as "null", values are not URL-encoded, and a null key makes
        // TreeMap throw.
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (builder.length() > 0) builder.append('&');
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return md5(builder.toString());
    }

    /**
     * Lower-case hex SHA-256 of each signing certificate, joined with ",". Empty when the package
     * cannot be read.
     */
    @SuppressLint("PackageManagerGetSignatures")
    public static String getSignListToStr(Context context) {
        StringBuilder builder = new StringBuilder();
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Null signatures leave the result empty.
            if (info.signatures != null) {
                for (Signature signature : info.signatures) {
                    if (builder.length() > 0) builder.append(',');
                    // Each hash adds 64 hex characters, so two certificates give a 129-character
                    // string.
                    builder.append(hex(MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())));
                }
            }
        } catch (Exception e) {
            // Covers a missing package as well; the text built before the failure is still
            // returned.
            Log.e(TAG, "getSignListToStr: " + e.getMessage());
        }
        return builder.toString();
    }

    public static String notNull(String value, String def) {
        // Only null is replaced; an empty string is returned unchanged.
        return value == null ? def : value;
    }

    /**
     * True when the reference or its referent is null.
     */
    public static boolean isEmpty(WeakReference<?> reference) {
        return reference == null || reference.get() == null;
    }

    /**
     * Wraps target so that every call through type is logged under tag before it is delegated.
     */
    @SuppressWarnings("unchecked")
    public static <T> T logProxy(Class<T> type, T target, String tag) {
        // The proxy implements only type, in type's class loader; toString, equals and hashCode
        // are also logged and forwarded.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            Log.d(tag, "invoke: " + method.getName());
            // invokeThrow unwraps reflection wrappers, so callers see the target's own exceptions.
            return Reflect.invokeThrow(method, args, target);
        });
    }

    public static SyDate date() {
        return new SyDate(System.currentTimeMillis());
    }

    public static SyDate date(Date date) {
        return new SyDate(date.getTime());
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // %02x on a byte prints its unsigned 8-bit value, so 10 gives "0a" and -1 gives "ff";
            // each byte adds exactly two characters.
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /**
     * Each operation returns a new SyDate and leaves this one unchanged; day bounds follow the
     * device's default time zone.
     */
    public static class SyDate extends Date {

        public SyDate(long time) {
            super(time);
        }

        public SyDate beginOfDay() {
            Calendar calendar = calendar();
            // e.g. 14:35:12.345 becomes 00:00:00.000 of the same day.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return new SyDate(calendar.getTimeInMillis());
        }

        public SyDate endOfDay() {
            Calendar calendar = calendar();
            // The last millisecond before the next midnight, so beginOfDay to endOfDay covers the
            // whole day inclusively.
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            return new SyDate(calendar.getTimeInMillis());
        }

        public SyDate offsetMinute(int minute) {
            // The long literal keeps the multiplication from overflowing int; e.g. 90 adds
            // 5,400,000 ms and -30 moves back half an hour.
            return new SyDate(getTime() + minute * 60_000L);
        }

        /**
         * yyyy-MM-dd HH:mm:ss
         */
        public String format() {
            // A new formatter per call because SimpleDateFormat is not thread-safe; the pattern is
            // all digits, so the locale does not change the output.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(this);
        }

        private Calendar calendar() {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(this);
            return calendar;
        }
    }

    public static class Base64 {

        public static byte[] encode(byte[] data) {
            // NO_WRAP leaves out line breaks, so the output is one continuous line.
            return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
        }

        public static byte[] decode(String src) {
            // Invalid Base64 input throws IllegalArgumentException.
            return android.util.Base64.decode(src, android.util.Base64.NO_WRAP);
        }
    }
}
