// Stand-in for the deepguard anti-cheat SDK's token callback, which cannot be had.
package com.talrelor.deepguard.callback;

import com.talrelor.deepguard.result.AntiCheatResult;

public interface GetTokenCallback {
    void onResult(AntiCheatResult result);
}
