/*
 * Immutable bundle handed to a store's purchase flow. It is typed by that store's product class,
 * so getProduct returns that class without a cast.
 */
package games.my.mrgs.billing.internal;

import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseRequest;
import games.my.mrgs.billing.MRGSBillingProduct;

/**
 * What a store's purchase flow needs: the buying user, the product and the game's request.
 */
public final class PurchaseRequestParams<Product extends MRGSBillingProduct> {
    private final String userId;
    private final Product product;
    private final MRGSBankPurchaseRequest request;

    /**
     * No argument is checked: a null user or product is stored as given and only shows up where
     * the flow uses it.
     */
    public PurchaseRequestParams(String userId, Product product, MRGSBankPurchaseRequest request) {
        this.userId = userId;
        this.product = product;
        this.request = request;
    }

    public String getUserId() {
        return userId;
    }

    public Product getProduct() {
        return product;
    }

    public MRGSBankPurchaseRequest getRequest() {
        return request;
    }
}
