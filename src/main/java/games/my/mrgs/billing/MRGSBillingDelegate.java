/*
 * Callback interface the billing calls with its outcomes: one method for loaded products, one for
 * a failed load, four for the ways a purchase can end, and one when a restore finishes.
 */
package games.my.mrgs.billing;

import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsResponse;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseResult;

/**
 * Hears the billing's answers, on the main thread.
 */
public interface MRGSBillingDelegate {
    void onReceiveProductsResponse(MRGSBankProductsResponse response);

    /**
     * A failed load gets the same response type as a successful one, so the cause is read from its
     * isError and getError.
     */
    void onReceiveProductsError(MRGSBankProductsResponse response);

    void onReceiveSuccessfulPurchase(MRGSBankPurchaseResult result);

    void onReceivePendingPurchase(MRGSBankPurchaseResult result);

    void onReceiveCancelledPurchase(MRGSBankPurchaseResult result);

    void onReceiveFailedPurchase(MRGSBankPurchaseResult result);

    void onTransactionsRestoreCompleted();
}
