/*
 * Bridges native game code to an on-screen text-input dialog: native code calls the static methods
 * here, which forward to KeyboardDialog, and results come back through the native callbacks
 * declared at the top. State-changing calls are wrapped in invokeOnUiThread, so KeyboardDialog is
 * changed only on the main thread, inline when already there and posted otherwise. Getters such as
 * getLinesCount, getKBHeight and isVisible read KeyboardDialog directly on the caller's thread.
 * show and hide first look up the current activity and do nothing when it is absent, finishing, or
 * not a JuggernautWars; the private helpers measure the status bar and soft-button bar from
 * display and window metrics.
 */
package com.my.juggernautwars;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;

import games.my.mrgs.MRGService;

public class NativeKeyboardDlg {
    /**
     * Static callbacks implemented in the game's native library; none of them is called from this
     * class.
     */
    static native void onEditingFinished(String str);

    static native void onKeyboardDialogClosed();

    static native void onKeyboardDidHide();

    static native void onKeyboardDidShow();

    static native void onKeyboardResized();

    static native void onTextChanged(String str);

    /**
     * Only static members are used, so the private constructor blocks instances.
     */
    private NativeKeyboardDlg() {
    }

    /**
     * Does nothing while the dialog is already visible, so repeated calls cannot stack dialogs;
     * the arguments are final so the runnable can capture them.
     */
    public static void show(final boolean forChat, final boolean multiline, final float fontSize) {
        invokeOnUiThread(new Runnable() {
            public void run() {
                if (NativeKeyboardDlg.isVisible()) {
                    return;
                }
                JuggernautWars activity = NativeKeyboardDlg.getGameActivity();
                if (activity == null) {
                    return;
                }
                KeyboardDialog.open(activity, activity.getRootLayout(), forChat, multiline, fontSize);
            }
        });
    }

    /**
     * When called from another thread, this and the other setters post to the main looper, so they
     * run in the order they were made, after any work already queued there.
     */
    public static void setMaxSymbols(final int maxSymbols) {
        invokeOnUiThread(new Runnable() {
            public void run() {
                KeyboardDialog.setMaxSymbols(maxSymbols);
            }
        });
    }

    public static void setMaxLines(final int maxLines) {
        invokeOnUiThread(new Runnable() {
            public void run() {
                KeyboardDialog.setMaxLines(maxLines);
            }
        });
    }

    public static void setRect(final float left, final float top, final float width, final float height) {
        invokeOnUiThread(new Runnable() {
            public void run() {
                KeyboardDialog.setRect(left, top, width, height);
            }
        });
    }

    public static void setText(final String inputText) {
        invokeOnUiThread(new Runnable() {
            public void run() {
                KeyboardDialog.setText(inputText);
            }
        });
    }

    /**
     * Not posted, so it returns at once; if a posted setText has not yet run, the count reflects
     * the earlier text.
     */
    public static int getLinesCount() {
        return KeyboardDialog.getLinesCount();
    }

    /**
     * Unlike show, this does not check isVisible first, so KeyboardDialog.close is reached
     * whenever a game activity exists.
     */
    public static void hide() {
        invokeOnUiThread(new Runnable() {
            public void run() {
                if (NativeKeyboardDlg.getGameActivity() == null) {
                    return;
                }
                KeyboardDialog.close();
            }
        });
    }

    /**
     * Takes the top of the current visible frame as the bar height; a frame starting at y=63 gives
     * 63.
     */
    private static int getStatusBarHeight() {
        return KeyboardDialog.getVisibleFrame().top;
    }

    private static void hideKeyboardOnly() {
        invokeOnUiThread(new Runnable() {
            public void run() {
                KeyboardDialog.hideKeyboardOnly();
            }
        });
    }

    /**
     * Fills the three caller-owned out-parameters: usable display size, full physical display
     * size, and the decor view's visible rectangle; note that the real metrics come first. It
     * needs a live JuggernautWars activity.
     */
    private static void getSoftbuttonsbarMetrics(DisplayMetrics realDisplayMetrics, DisplayMetrics displayMetrics, Rect visibleRect) {
        getGameActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        getGameActivity().getWindowManager().getDefaultDisplay().getRealMetrics(realDisplayMetrics);
        getGameActivity().getWindow().getDecorView().getGlobalVisibleRect(visibleRect);
        Log.d("[JuggernautWars]", "getSoftbuttonsbarMetrics: globalVisibleRW " + visibleRect);
    }

    /**
     * Height of the button bar is real minus usable height, e.g. 1920 - 1794 = 126. It is 0 when
     * the visible decor height equals the usable height or when the real height is no larger.
     */
    private static int getSoftbuttonsbarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        DisplayMetrics realMetrics = new DisplayMetrics();
        Rect visibleRect = new Rect();
        getSoftbuttonsbarMetrics(realMetrics, metrics, visibleRect);
        int usableHeight = metrics.heightPixels;
        int realHeight = realMetrics.heightPixels;
        if (usableHeight == visibleRect.height() || realHeight <= usableHeight) {
            return 0;
        }
        return realHeight - usableHeight;
    }

    private static int getSoftbuttonsbarWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        DisplayMetrics realMetrics = new DisplayMetrics();
        Rect visibleRect = new Rect();
        getSoftbuttonsbarMetrics(realMetrics, metrics, visibleRect);
        int usableWidth = metrics.widthPixels;
        int realWidth = realMetrics.widthPixels;
        // Same rule as the height version, applied to widths: 2220 real and 2076 usable give 144,
        // unless the visible width already equals 2076.
        int softbuttonsbarWidth = (usableWidth == visibleRect.width() || realWidth <= usableWidth) ? 0 : realWidth - usableWidth;
        int rotation = getGameActivity().getWindowManager().getDefaultDisplay().getRotation();
        int orientation = getGameActivity().getRequestedOrientation();
        String sysVersion = Build.VERSION.RELEASE;
        // Removes every dot and reinserts one at the first dot's position so the release parses as
        // a float, e.g. 7.1.2 becomes 7.12; a release with no dot, such as 8, parses as 8.0.
        int dotpos = sysVersion.indexOf(".");
        if (dotpos >= 0) {
            sysVersion = sysVersion.replaceAll("\\.", "");
            sysVersion = new StringBuffer(sysVersion).insert(dotpos, ".").toString();
        }
        float version = Float.parseFloat(sysVersion);
        // Only with rotation 270, requested orientation sensor landscape and release 7.1 or later
        // is the width returned negated; every other case returns it unchanged.
        if (rotation != Surface.ROTATION_270 || orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE || version < 7.1f) {
            return softbuttonsbarWidth;
        }
        return -softbuttonsbarWidth;
    }

    /**
     * Derives the keyboard height from how far the visible frame shrank since the dialog opened:
     * initial height - current height - current top + initial top. With top 63 both times and
     * heights 1857 and 1000, that gives 857.
     */
    public static float getKBHeight() {
        if (!KeyboardDialog.isKeyboardVisible()) {
            Log.d("[JuggernautWars]", "getKBHeight ERROR, soft keyboard is not visible, but trying to get its height, returning 0");
            return 0.0f;
        }
        Rect currRect = KeyboardDialog.getVisibleFrame();
        Rect prevRect = KeyboardDialog.getInitialVisibleFrame();
        int currHeight = currRect.height();
        int result = prevRect.height() - currHeight - currRect.top + prevRect.top;
        Log.d("[JuggernautWars]", "NativeKeyboard: getKBHeight currRect " + currRect + ", prevRect " + prevRect + ", return " + result);
        return result;
    }

    public static boolean isKeyboardVisible() {
        return KeyboardDialog.isKeyboardVisible();
    }

    public static boolean isVisible() {
        return KeyboardDialog.isVisible();
    }

    /**
     * Uses the activity that MRGService reports as current, so callers must handle null.
     */
    private static JuggernautWars getGameActivity() {
        Activity result = MRGService.getInstance().getCurrentActivity();
        if (result == null || result.isFinishing() || !(result instanceof JuggernautWars)) {
            return null;
        }
        return (JuggernautWars) result;
    }

    /**
     * Checks the current thread against the main looper's thread; a new Handler is made for each
     * post, and posted work waits behind messages already queued.
     */
    private static void invokeOnUiThread(Runnable r) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
