/*
 * Immutable record of a validated transaction: its id, the user it was validated for, the server's
 * raw answer and a retry count. TransactionStore builds these from a saved answer, always with
 * zero retries. It saves only the id, user and answer.
 */
package games.my.mrgs.billing.internal;

/**
 * A transaction the server has validated for a user, with the server's answer.
 */
public final class PendingTransaction {
    private final String transactionId;
    private final String userId;
    private final String validationResponse;
    private final int retries;

    public PendingTransaction(String transactionId, String userId, String validationResponse, int retries) {
        this.transactionId = transactionId;
        this.userId = userId;
        this.validationResponse = validationResponse;
        this.retries = retries;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getValidationResponse() {
        return validationResponse;
    }

    public int getRetries() {
        return retries;
    }
}
