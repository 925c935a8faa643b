package games.my.mrgs.billing;

/**
 * A product known only by its id: one the store doesn't offer, or one a failure is reported for.
 */
public final class BillingProduct implements MRGSBillingProduct {
    private final String sku;

    public BillingProduct(String sku) {
        this.sku = sku;
    }

    @Override
    public String getSku() {
        return sku;
    }

    @Override
    public String getPrice() {
        // Shown fields give empty text, not null. getPriceMicros and getCurrency give null
        // instead, since no amount or currency is known.
        return "";
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getType() {
        return "";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getPriceMicros() {
        return null;
    }

    @Override
    public String getCurrency() {
        return null;
    }

    @Override
    public String toString() {
        return "BillingProduct{sku=" + sku + "}";
    }
}
