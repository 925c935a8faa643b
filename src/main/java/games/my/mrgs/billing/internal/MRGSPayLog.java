package games.my.mrgs.billing.internal;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.billing.MRGSBillingProduct;

/**
 * The purchase log: lines in the service's log.
 */
public final class MRGSPayLog {
    private static final MRGSPayLog INSTANCE = new MRGSPayLog();

    private MRGSPayLog() {
    }

    public static MRGSPayLog instance() {
        return INSTANCE;
    }

    /**
     * Goes to the debug log like sendToServer. A null product logs as "product: null".
     */
    public static void log(String event, String message, MRGSBillingProduct product) {
        MRGSLog.d("MRGSPayLog " + event + ": " + message + ", product: " + (product == null ? null : product.getSku()));
    }

    /** There is no purchase-log path on the server, so the text goes to the log. */
    public void sendToServer(String text) {
        MRGSLog.d("MRGSPayLog: " + text);
    }
}
