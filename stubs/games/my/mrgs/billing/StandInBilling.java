// Stand-in base for the store billings that can't be had here: the store offers nothing, no purchase is paid, nothing is owned.
package games.my.mrgs.billing;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsRequest;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseRequest;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class StandInBilling extends MRGSBilling {
    private final String billingName;
    private volatile MRGSBillingDelegate delegate;

    protected StandInBilling(String billingName) {
        this.billingName = billingName;
    }

    @Override
    public String getBillingName() {
        return billingName;
    }

    @Override
    public List<MRGSBillingProduct> getLoadedProducts() {
        return Collections.emptyList();
    }

    @Override
    public MRGSBillingProduct getProductInfo(String productId) {
        return null;
    }

    @Override
    public void requestProductsInfo(MRGSBankProductsRequest request) {
        final List<MRGSBillingProduct> invalid = new ArrayList<>();
        // Every requested item is reported back as invalid, so no store product ever loads.
        if (request != null) {
            for (MRGSPair<String, String> item : request.getItems()) {
                invalid.add(new BillingProduct(item.first));
            }
        }
        MRGSThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MRGSBillingDelegate d = delegate;
                if (d != null) {
                    d.onReceiveProductsResponse(BankProductsResponse.newInstance(Collections.<MRGSBillingProduct>emptyList(), invalid));
                }
            }
        });
    }

    @Override
    public void buyItem(String sku) {
        buyItem(sku, null);
    }

    @Override
    public void buyItem(String sku, String developerPayload) {
        buyItem(new MRGSBankPurchaseRequest(sku, developerPayload));
    }

    @Override
    public void buyItem(MRGSBankPurchaseRequest request) {
        final String sku = request == null ? "unknown" : request.getProductId();
        MRGSLog.d(billingName + " billing stand-in: " + sku + " is not paid");
        MRGSThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MRGSBillingDelegate d = delegate;
                if (d != null) {
                    // Each purchase ends as a cancellation with error code 0 on the UI thread, and
                    // nothing is charged.
                    d.onReceiveCancelledPurchase(new BankPurchaseResult(new BillingProduct(sku), new MRGSBillingError(0, "User canceled purchase"), ""));
                }
            }
        });
    }

    @Override
    public void restoreTransaction() {
        MRGSThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MRGSBillingDelegate d = delegate;
                if (d != null) {
                    d.onTransactionsRestoreCompleted();
                }
            }
        });
    }

    @Override
    public void setDelegate(MRGSBillingDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Auto-restore is ignored here.
     */
    @Override
    public void autoRestoreTransactions(boolean autoRestore) {
    }

    @Override
    public void notifyMRGSAboutConsume(String sku, String token) {
        MRGSLog.d(billingName + " billing stand-in: consume " + sku + " " + token);
    }
}
