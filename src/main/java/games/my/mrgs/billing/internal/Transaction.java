package games.my.mrgs.billing.internal;

/**
 * A purchase as the store reports it: its id (also the token the game consumes it with), the
 * product, its state, the store's status code and the store's raw purchase text.
 */
public class Transaction {
    /**
     * This id is also the token passed to notifyMRGSAboutConsume.
     */
    private final String transactionId;
    private final String productId;
    private final TransactionState state;
    /**
     * This is the store's own code, kept apart from state, and its values are the store's.
     */
    private final int status;
    private final String rawPurchaseResult;

    public Transaction(String transactionId, String productId, TransactionState state, int status, String rawPurchaseResult) {
        this.transactionId = transactionId;
        this.productId = productId;
        this.state = state;
        this.status = status;
        this.rawPurchaseResult = rawPurchaseResult;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getProductId() {
        return productId;
    }

    public TransactionState getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    public String getRawPurchaseResult() {
        return rawPurchaseResult;
    }

    @Override
    public String toString() {
        // rawPurchaseResult is left out, so logging a transaction doesn't print the store's
        // purchase text.
        return "Transaction{id=" + transactionId + ", productId=" + productId + ", state=" + state + ", status=" + status + "}";
    }
}
