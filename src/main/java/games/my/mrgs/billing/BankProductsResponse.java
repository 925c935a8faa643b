/*
 * Carries a store's products answer as either two product lists or an error, and isError tells
 * which one it is. The two factories are the only way to build one.
 */
package games.my.mrgs.billing;

import games.my.mrgs.MRGSError;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The store's answer to a products request: the products it offers and the ids it doesn't, or an
 * error.
 */
public final class BankProductsResponse implements MRGSBankProductsResponse {
    private final List<MRGSBillingProduct> validItems;
    private final List<MRGSBillingProduct> invalidItems;
    private final MRGSError error;

    private BankProductsResponse(List<MRGSBillingProduct> validItems, List<MRGSBillingProduct> invalidItems, MRGSError error) {
        this.validItems = validItems;
        this.invalidItems = invalidItems;
        this.error = error;
    }

    /**
     * Copies both lists, so later changes to the caller's lists don't show here.
     */
    public static BankProductsResponse newInstance(List<? extends MRGSBillingProduct> validItems, List<? extends MRGSBillingProduct> invalidItems) {
        return new BankProductsResponse(new ArrayList<MRGSBillingProduct>(validItems), new ArrayList<MRGSBillingProduct>(invalidItems), null);
    }

    public static BankProductsResponse newInstance(MRGSError error) {
        // An error answer gets empty, unmodifiable lists, so getValidItems never returns null on
        // either path.
        return new BankProductsResponse(Collections.<MRGSBillingProduct>emptyList(), Collections.<MRGSBillingProduct>emptyList(), error);
    }

    /**
     * This is true only for the error factory, because the list factory always passes a null
     * error.
     */
    @Override
    public boolean isError() {
        return error != null;
    }

    @Override
    public List<MRGSBillingProduct> getValidItems() {
        return validItems;
    }

    @Override
    public MRGSError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "BankProductsResponse{valid=" + validItems + ", invalid=" + invalidItems + ", error=" + error + "}";
    }
}
