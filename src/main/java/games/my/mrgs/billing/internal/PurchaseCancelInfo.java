package games.my.mrgs.billing.internal;

/**
 * What the store says about a cancelled purchase: the transaction id, if it made one.
 */
public final class PurchaseCancelInfo {
    /**
     * Null when the store made no transaction before the cancel.
     */
    private final String transactionId;

    public PurchaseCancelInfo(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
