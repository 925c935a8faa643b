package com.my.mcsocial;

/**
 * Runs the native callbacks of the social classes on the thread the native side expects.
 */
public interface MCSocialThreadHelper {
    /**
     * May run the runnable later, on the thread the native side expects.
     */
    void runOnNecessaryThread(Runnable runnable);
}
