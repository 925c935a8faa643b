/*
 * Builds the billing's errors with fixed codes: 2 when no user is authorized, 4 when the
 * validation server can't be reached, 5 when validation is refused, and 6 for an unknown product
 * id. Each factory appends its argument to a fixed text.
 */
package games.my.mrgs.billing;

import games.my.mrgs.MRGSError;

/**
 * The billing's errors. Code 5 (validation refused by the server) ends the purchase for good.
 */
public final class MRGSBillingError extends MRGSError {
    public MRGSBillingError(int code, String text) {
        super(code, text);
    }

    public static MRGSError unknownUser() {
        return new MRGSBillingError(2, "Couldn't start purchasing, cause: user is not authorized. Call MRGSUsers#setUserId first.");
    }

    public static MRGSError unreachableServer(String reason) {
        return new MRGSBillingError(4, "Couldn't validate purchase, cause: server is unreachable: " + reason);
    }

    public static MRGSError validationFailed(String reason) {
        return new MRGSBillingError(5, "Purchase validation failed: " + reason);
    }

    public static MRGSError unknownProduct(String productId) {
        return new MRGSBillingError(6, "Unknown product: " + productId);
    }
}
