package games.my.mrgs.billing.internal.utils;

import games.my.mrgs.MRGSError;
import games.my.mrgs.billing.BankPurchaseResult;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseResult;
import games.my.mrgs.billing.MRGSBillingProduct;
import games.my.mrgs.billing.internal.Transaction;
import games.my.mrgs.billing.internal.ValidationResult;

/**
 * Builds the results handed to the billing delegate.
 */
public final class BillingUtils {
    private BillingUtils() {
    }

    /**
     * The result of a purchase that went through (or is pending). The validation answer is not
     * part of it: the game gets the store's raw purchase text.
     */
    public static MRGSBankPurchaseResult toPurchaseResult(MRGSBillingProduct product, Transaction transaction, ValidationResult validationResult) {
        return toPurchaseResult(product, transaction, validationResult, null);
    }

    /**
     * error is null in the success form, as the shorter overload passes it. transaction may be
     * null as well.
     */
    public static MRGSBankPurchaseResult toPurchaseResult(MRGSBillingProduct product, Transaction transaction, ValidationResult validationResult, MRGSError error) {
        return new BankPurchaseResult(product, error, transaction);
    }
}
