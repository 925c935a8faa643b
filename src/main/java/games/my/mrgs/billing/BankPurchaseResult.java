package games.my.mrgs.billing;

import games.my.mrgs.MRGSError;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseResult;
import games.my.mrgs.billing.internal.Transaction;
import games.my.mrgs.billing.internal.TransactionState;

/**
 * The outcome of one purchase: the product, the store's transaction (if any) and the error of a
 * purchase that didn't go through (null on success).
 */
public final class BankPurchaseResult implements MRGSBankPurchaseResult {
    private final MRGSBillingProduct product;
    private final MRGSError error;
    private final Transaction transaction;

    /**
     * A null error means success. The transaction may be null either way.
     */
    public BankPurchaseResult(MRGSBillingProduct product, MRGSError error, Transaction transaction) {
        this.product = product;
        this.error = error;
        this.transaction = transaction;
    }

    /**
     * For a purchase that ended without the store's purchase data: an empty id means no
     * transaction.
     */
    public BankPurchaseResult(MRGSBillingProduct product, MRGSError error, String transactionId) {
        // A non-empty id becomes a FAILED transaction whatever the error is, and product must be
        // non-null so its sku can be read.
        this(product, error, transactionId == null || transactionId.isEmpty() ? null
                : new Transaction(transactionId, product.getSku(), TransactionState.FAILED, 0, ""));
    }

    @Override
    public MRGSBillingProduct getPurchaseItem() {
        return product;
    }

    @Override
    public Transaction getTransaction() {
        return transaction;
    }

    @Override
    public String toString() {
        return "BankPurchaseResult{product=" + product + ", transaction=" + transaction + ", error=" + error + "}";
    }
}
