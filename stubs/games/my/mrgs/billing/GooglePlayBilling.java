// Stand-in for the Google Play store's side of billing: a catalogue a test or run fills, purchases unpaid unless setPaid(true), owned purchases kept until consumed.
package games.my.mrgs.billing;

import android.app.Activity;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.billing.internal.BaseGoogleBilling;
import games.my.mrgs.billing.internal.PurchaseRequestParams;
import games.my.mrgs.billing.internal.Transaction;
import games.my.mrgs.billing.internal.TransactionState;
import games.my.mrgs.billing.internal.ValidationResult;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.utils.MRGSPair;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class GooglePlayBilling extends BaseGoogleBilling<GooglePlayBilling.PlayProduct, Transaction> {
    private static final Map<String, PlayProduct> catalogue = new ConcurrentHashMap<>();
    private static final List<Transaction> owned = new CopyOnWriteArrayList<>();
    private static volatile boolean paid;

    /** Puts a product on the store. */
    public static void addProduct(String sku, String title, long priceMicros, String currency) {
        // The catalogue is static, so products added here stay for every instance and for the rest
        // of the process. They are not fetched from the Play store.
        catalogue.put(sku, new PlayProduct(sku, title, priceMicros, currency, ""));
    }

    /** Whether the buyer pays; only tests set it. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    @Override
    public void requestProducts(Set<MRGSPair<String, String>> items) {
        List<MRGSBillingProduct> products = new ArrayList<>();
        LinkedList<MRGSBillingProduct> invalid = new LinkedList<>();
        for (MRGSPair<String, String> item : items) {
            PlayProduct known = catalogue.get(item.first);
            if (known != null) {
                products.add(new PlayProduct(known.sku, known.title, known.priceMicros, known.currency, item.second));
            } else {
                invalid.add(new BillingProduct(item.first));
            }
        }
        onProductsLoaded(products, invalid);
    }

    @Override
    public void startPurchaseFlow(Activity activity, PurchaseRequestParams<PlayProduct> params) {
        PlayProduct product = params.getProduct();
        String payload = params.getRequest().getDeveloperPayload().orElse(null);
        getPayloadStorageInternal().putPayload(product.sku, params.getUserId(), payload, null);
        // Unless setPaid(true) was called, every purchase is cancelled at once with no purchase
        // dialog. On Google Play the user confirms or cancels in the store's own sheet.
        if (!paid) {
            onPurchaseCanceled(product, null);
            return;
        }
        // The order id and the purchase token are the same made-up string. On Google Play the
        // token is a separate value issued by the store.
        String id = "GPA." + UUID.randomUUID();
        JSONObject raw = new JSONObject();
        try {
            raw.put("orderId", id).put("productId", product.sku).put("purchaseToken", id).put("purchaseState", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Transaction transaction = new Transaction(id, product.sku, TransactionState.PURCHASED, 0, raw.toString());
        owned.add(transaction);
        onPurchaseCompleted(product, transaction);
    }

    @Override
    public HttpRequest createValidationRequest(PlayProduct product, Transaction transaction) throws Exception {
        JSONObject body = new JSONObject()
                .put("transactionId", transaction.getTransactionId())
                .put("productId", product.sku)
                .put("userId", getPayloadStorageInternal().getUserId(product.sku, MRGSUsers.getInstance().getCurrentUserId()))
                .put("payload", getPayloadStorageInternal().getDeveloperPayload(product.sku))
                .put("purchase", transaction.getRawPurchaseResult());
        return HttpRequest.post("billing/validate", body.toString());
    }

    @Override
    public void processValidatedPurchase(PlayProduct product, Transaction transaction, ValidationResult validationResult) {
        onPurchaseSuccess(product, transaction, validationResult);
    }

    @Override
    public void restorePurchases() {
        // Restore returns only the purchases made in this process that have not been consumed yet.
        // Google Play instead queries what the account owns.
        onRestoreTransactions(new ArrayList<>(owned));
    }

    @Override
    public void notifyMRGSAboutConsume(String sku, String token) {
        for (Transaction transaction : owned) {
            // Consumption matches the token against the transaction id, which works only because
            // this stub sets both to the same value.
            if (transaction.getProductId().equals(sku) && transaction.getTransactionId().equals(token)) {
                owned.remove(transaction);
                MRGSLog.d("GooglePlayBilling: consumed " + sku + " " + token);
            }
        }
    }

    public static final class PlayProduct implements MRGSBillingProduct {
        private final String sku;
        private final String title;
        private final long priceMicros;
        private final String currency;
        private final String type;

        PlayProduct(String sku, String title, long priceMicros, String currency, String type) {
            this.sku = sku;
            this.title = title;
            this.priceMicros = priceMicros;
            this.currency = currency;
            this.type = type;
        }

        @Override
        public String getSku() {
            return sku;
        }

        @Override
        public String getPrice() {
            // The price is always formatted in the US locale from micros, so 990000 micros in USD
            // gives "0.99 USD". Google Play returns its own localized price text.
            return String.format(Locale.US, "%.2f %s", priceMicros / 1000000.0, currency);
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        public String getDescription() {
            // The description is simply the title again, unlike Play products, which have their
            // own description.
            return title;
        }

        @Override
        public String getPriceMicros() {
            return String.valueOf(priceMicros);
        }

        @Override
        public String getCurrency() {
            return currency;
        }

        @Override
        public String toString() {
            return "PlayProduct{sku=" + sku + ", price=" + getPrice() + ", type=" + type + "}";
        }
    }
}
