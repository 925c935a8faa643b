/*
 * Builds a crash request map from the message and an optional stacktrace, then queues it in the
 * transfer manager's sending buffer.
 */
package games.my.mrgs;

import games.my.mrgs.internal.MRGSTransferManager;

/**
 * Handled exceptions the game reports to the service's server.
 */
public final class MRGSCrashReports {
    private MRGSCrashReports() {
    }

    public static void sendHandleException(String message) {
        sendHandleException(message, null);
    }

    public static void sendHandleException(String message, String stacktrace) {
        MRGSMap request = new MRGSMap();
        request.put("action", "crash");
        request.put("message", message);
        // A null stacktrace leaves the key out rather than sending null.
        if (stacktrace != null) {
            request.put("stacktrace", stacktrace);
        }
        MRGSTransferManager.addToSendingBuffer(request);
    }
}
