/*
 * Tracks whether billing was enabled or a purchase was reported, and suggests reporting purchases
 * manually only when neither happened; it adds no integration-result text.
 */
package games.my.mrgs.internal.integration;

public final class CoreDiagnostic extends DiagnosticInfo {

    private static final String TAG = "MRGService (core)";

    private boolean isBillingEnabled;
    private boolean isAddPurchaseCalled;

    /**
     * Private, so instances come only through reflection in
     * MRGSIntegrationCheck.getDiagnosticInfo, which keeps one per class.
     */
    private CoreDiagnostic() {
    }


    public void billingEnabled() {
        isBillingEnabled = true;
    }


    public void addPurchase() {
        isAddPurchaseCalled = true;
    }


    @Override
    public String getRecommendations() {
        if (isBillingEnabled || isAddPurchaseCalled) {
            return "";
        }
        return "If You are not using MRGS Billing API, please provide purchase info with method MRGSMetrics#addPurchase(MRGSPurchaseEvent).\n";
    }

    @Override
    public String getIntegrationResult() {
        return "";
    }
}
