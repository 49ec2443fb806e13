// Stand-in for the Dralelin/Aimi platform's pay result, which cannot be had.
package com.dralelin.sdk.base;

public class AimiPayResult {
    private final int code;
    private final String msg;
    private String externalTradeNo;

    public AimiPayResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public String getExternalTradeNo() { return externalTradeNo; }
    public void setExternalTradeNo(String externalTradeNo) { this.externalTradeNo = externalTradeNo; }
}
