package games.my.mrgs.utils;

import android.os.Handler;
import android.os.Looper;

public final class MRGSThreadUtil {
    private MRGSThreadUtil() {
    }

    /**
     * Runs the task at once on the main thread, otherwise posts it there.
     */
    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the task runs before this returns; from any other thread it runs
        // later.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
