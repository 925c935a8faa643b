// Stand-in for the Amazon Appstore billing: nothing offered, nothing paid; tells the Amazon SDK (AmazonActivityNotifier) about the activity before a purchase.
package games.my.mrgs.billing;

import android.app.Activity;

import games.my.mrgs.MRGService;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseRequest;
import games.my.mrgs.billing.internal.AmazonActivityNotifier;

public final class AmazonBilling extends StandInBilling {
    private AmazonBilling() {
        super("amazon");
    }

    public static AmazonBilling newInstance() {
        return new AmazonBilling();
    }

    @Override
    public void buyItem(MRGSBankPurchaseRequest request) {
        Activity activity = MRGService.getInstance().getCurrentActivity();
        if (activity != null) {
            AmazonActivityNotifier.notifyActivityVisible(activity);
        }
        super.buyItem(request);
    }
}
