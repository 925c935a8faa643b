// Stand-in for the Facebook SDK's entry class: tells the SDK version.
package com.facebook;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static String getSdkVersion() {
        return "17.0.0";
    }
}
