/*
 * Saves each validated transaction's server answer in private preferences under a key built from
 * user and id. It reads the answer back as a PendingTransaction with zero retries.
 */
package games.my.mrgs.billing.internal;

import android.content.Context;
import android.content.SharedPreferences;

import games.my.mrgs.MRGService;

/**
 * Keeps validated transactions per user in the app's preferences, so a repeated one is answered
 * from here instead of the server.
 */
public final class TransactionStore {
    private static final String PREFERENCES = "mrgs_billing_transactions";

    /**
     * Returns null when nothing was saved for this pair, so the same id saved under another user
     * is not found.
     */
    public PendingTransaction findTransaction(String transactionId, String userId) {
        String response = preferences().getString(key(transactionId, userId), null);
        return response == null ? null : new PendingTransaction(transactionId, userId, response, 0);
    }

    public void saveTransaction(PendingTransaction transaction) {
        // apply updates the in-memory preferences at once and writes to disk later, so a
        // findTransaction right after this already sees the value.
        preferences().edit()
                .putString(key(transaction.getTransactionId(), transaction.getUserId()), transaction.getValidationResponse())
                .apply();
    }

    private static String key(String transactionId, String userId) {
        // For user u1 and transaction t9 the key is u1/t9. A null user becomes the text null
        // before the slash.
        return userId + "/" + transactionId;
    }

    private static SharedPreferences preferences() {
        return MRGService.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
