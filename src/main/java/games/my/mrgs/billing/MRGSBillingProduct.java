package games.my.mrgs.billing;

/**
 * A product of the store. Prices are as the store gives them: getPrice is the text to show,
 * getPriceMicros the amount in millionths of the currency, getCurrency its code.
 */
public interface MRGSBillingProduct {
    String getSku();

    String getPrice();

    String getTitle();

    String getType();

    String getDescription();

    /**
     * This is text, not a number. For example, "990000" is 0.99 of the currency. It may be null.
     */
    String getPriceMicros();

    String getCurrency();
}
