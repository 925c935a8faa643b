/*
 * Tests read calls to check which native callbacks fired, their order and the text they carried.
 */
package com.my.juggernautwars;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records what reaches NativeKeyboardDlg's native side: each call is its name, then its text if any.
 */
@Implements(NativeKeyboardDlg.class)
public class ShadowNativeKeyboardDlg {
    /**
     * Static and shared by every test that uses this shadow, so each test has to clear it before
     * comparing.
     */
    public static final List<String> calls = new ArrayList<>();

    @Implementation protected static void onTextChanged(String str) { calls.add("onTextChanged " + str); }
    @Implementation protected static void onEditingFinished(String str) { calls.add("onEditingFinished " + str); }
    @Implementation protected static void onKeyboardDialogClosed() { calls.add("onKeyboardDialogClosed"); }
    @Implementation protected static void onKeyboardDidShow() { calls.add("onKeyboardDidShow"); }
    @Implementation protected static void onKeyboardDidHide() { calls.add("onKeyboardDidHide"); }
    @Implementation protected static void onKeyboardResized() { calls.add("onKeyboardResized"); }
}
