// Stand-in for the deepguard anti-cheat SDK's native bridge, which cannot be had.
package com.talrelor.deepguard;

public class NsDeepGuard {
    /** No native library; the token handed back is the request text itself, e.g. "302|3000". */
    public static String ioctl(int cmd, String request) {
        return request;
    }
}
