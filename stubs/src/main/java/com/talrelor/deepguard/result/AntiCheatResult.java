// Stand-in for the deepguard anti-cheat SDK's token result, which cannot be had.
package com.talrelor.deepguard.result;

public class AntiCheatResult {
    private final String token;
    private final int code;
    private final String msg;
    private final String businessId;

    public AntiCheatResult(String token, int code, String msg, String businessId) {
        this.token = token;
        this.code = code;
        this.msg = msg;
        this.businessId = businessId;
    }

    public String getToken() {
        return token;
    }

    public int getCode() {
        return code;
    }

    /** The raw response code is the result code. */
    public static int getCode(int raw) {
        return raw;
    }

    public static String getCodeStr(int code) {
        switch (code) {
            case 200:
                return "success";
            case 202:
                return "error. run on main thread";
            case 203:
                return "businessId invalid";
            default:
                return "error " + code;
        }
    }
}
