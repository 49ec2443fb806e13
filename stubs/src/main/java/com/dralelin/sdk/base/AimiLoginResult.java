// Stand-in for the Dralelin/Aimi platform's login result, which cannot be had.
package com.dralelin.sdk.base;

public class AimiLoginResult {
    /** JSON text from the platform's login server, holding "access_token". */
    private final String extendInfo;

    public AimiLoginResult(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public String getExtendInfo() {
        return extendInfo;
    }
}
