package com.my.utils;

import android.os.Build;

/**
 * Only static helpers; it is never instantiated.
 */
public final class Utils {
    private Utils() {
    }

    /**
     * Whether this device shows a local push with the game's custom layout. From Android 7.0
     * (API 24) a custom layout is set with Notification.Builder.setCustomContentView and sits inside
     * the system's own header (DecoratedCustomViewStyle), so it looks like the other notifications;
     * before that it replaces the whole notification and the standard one is used instead.
     */
    public static boolean canUseCustomPush() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
