/*
 * Writes each billing event to the debug log as a fixed phrase through MRGSLog; nothing is sent to
 * a server.
 */
package games.my.mrgs.billing;

import games.my.mrgs.MRGSLog;

/**
 * The billing's events, written to the log.
 */
public final class BillingMetrics {
    private BillingMetrics() {
    }

    public static void logRestoredEvent() {
        log("restore started");
    }

    public static void logProductsLoadingFailedEvent() {
        log("products loading failed");
    }

    public static void logStartValidationEvent() {
        log("validation started");
    }

    public static void logUnreachableServerEvent() {
        log("validation server unreachable");
    }

    public static void logServerErrorEvent() {
        log("validation server error");
    }

    public static void logSuccessfulValidationEvent() {
        log("validation succeeded");
    }

    public static void logFailedValidationEvent() {
        log("validation failed");
    }

    /**
     * Every event goes through here, so all events share the same prefix and can be found together
     * in the log.
     */
    private static void log(String event) {
        MRGSLog.d("MRGSBilling metric: " + event);
    }
}
