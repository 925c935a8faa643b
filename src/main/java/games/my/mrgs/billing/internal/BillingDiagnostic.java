/*
 * Holds three flags that billing calls set, and turns them into the integration check's report:
 * one recommendation line for each step never taken, and a summary of all three values. Flags only
 * go from false to true, and nothing here resets them.
 */
package games.my.mrgs.billing.internal;

import games.my.mrgs.internal.integration.DiagnosticInfo;

/**
 * The billing's part of the integration check: whether products were loaded, a product bought and
 * purchases restored.
 */
public final class BillingDiagnostic extends DiagnosticInfo {
    /**
     * The report labels differ from the field names: productsLoaded is printed as
     * productsRequested, and productBought as purchaseStarted.
     */
    private boolean productsLoaded;
    private boolean productBought;
    private boolean transactionsRestored;

    private BillingDiagnostic() {
    }

    public void loadProducts() {
        productsLoaded = true;
    }

    public void buyProduct() {
        productBought = true;
    }

    public void restoreTransactions() {
        transactionsRestored = true;
    }

    @Override
    public String getRecommendations() {
        // When all three flags are set, the result is an empty string.
        StringBuilder sb = new StringBuilder();
        if (!productsLoaded) {
            sb.append("Billing: products were not requested. Call MRGSBilling#requestProductsInfo.\n");
        }
        if (!productBought) {
            sb.append("Billing: no purchase was started. Call MRGSBilling#buyItem.\n");
        }
        if (!transactionsRestored) {
            sb.append("Billing: purchases were not restored. Call MRGSBilling#restoreTransaction.\n");
        }
        return sb.toString();
    }

    @Override
    public String getIntegrationResult() {
        return "Billing:"
                + "\n\tproductsRequested: " + productsLoaded
                + "\n\tpurchaseStarted: " + productBought
                + "\n\ttransactionsRestored: " + transactionsRestored;
    }
}
