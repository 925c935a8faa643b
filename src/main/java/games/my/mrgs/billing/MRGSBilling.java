package games.my.mrgs.billing;

import games.my.mrgs.MRGService;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsRequest;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseRequest;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.integration.CoreDiagnostic;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;

import java.util.List;

/**
 * The store billing: loads products, buys them and restores owned purchases, reporting to the
 * delegate.
 */
public abstract class MRGSBilling {
    /**
     * Set once by getInstance and kept for the life of the process. It is guarded by the class
     * lock that getInstance holds.
     */
    private static MRGSBilling instance;

    /**
     * The billing for the settings' platform, made on first use.
     */
    public static synchronized MRGSBilling getInstance() {
        if (instance == null) {
            // The cast throws unless the started service is an MRGServiceImpl, so the service must
            // be running before the first call.
            instance = BillingFactory.createBilling(MRGService.getAppContext(),
                    ((MRGServiceImpl) MRGService.getInstance()).getServiceParams(), null, false);
            // The integration check is told only when the billing is first made, not on every
            // call.
            MRGSIntegrationCheck.getDiagnosticInfo(CoreDiagnostic.class).billingEnabled();
        }
        return instance;
    }

    public abstract String getBillingName();

    public abstract List<MRGSBillingProduct> getLoadedProducts();

    public abstract MRGSBillingProduct getProductInfo(String productId);

    public abstract void requestProductsInfo(MRGSBankProductsRequest request);

    public abstract void buyItem(String sku);

    public abstract void buyItem(String sku, String developerPayload);

    public abstract void buyItem(MRGSBankPurchaseRequest request);

    public abstract void restoreTransaction();

    public abstract void setDelegate(MRGSBillingDelegate delegate);

    public abstract void autoRestoreTransactions(boolean autoRestore);

    /**
     * Tells the store that the game has delivered the purchase with this token, so it is consumed.
     */
    public abstract void notifyMRGSAboutConsume(String sku, String token);
}
