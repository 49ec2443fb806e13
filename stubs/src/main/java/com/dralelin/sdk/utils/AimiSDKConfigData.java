// Stand-in for the Dralelin/Aimi platform's config holder, which cannot be had (no member is used).
package com.dralelin.sdk.utils;

public class AimiSDKConfigData {
}
