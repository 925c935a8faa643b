/*
 * Groups the value types passed to and from the billing: a request listing product ids to load, a
 * request to buy one product, and interfaces for the answers to both. The private constructor
 * keeps the outer holder from being instantiated. The two request classes are plain holders, and
 * the two answers are interfaces filled in elsewhere, such as BankPurchaseResult.
 */
package games.my.mrgs.billing;

import games.my.mrgs.MRGSError;
import games.my.mrgs.billing.internal.Transaction;
import games.my.mrgs.utils.MRGSPair;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * What goes to the billing and what comes back from it.
 */
public final class MRGSBillingEntities {
    private MRGSBillingEntities() {
    }

    /**
     * Product ids to load, each with its type ("cons", "noncons", "subs").
     */
    public static final class MRGSBankProductsRequest {
        /**
         * Insertion order is kept, so items come back in the order add was called. A pair that
         * MRGSPair's equals finds equal to one already present is stored once.
         */
        private final Set<MRGSPair<String, String>> items = new LinkedHashSet<>();

        /**
         * Every sku in the list gets the same type, so a mixed request needs one add call per
         * type. An empty list adds nothing.
         */
        public void add(List<String> skus, String type) {
            for (String sku : skus) {
                items.add(MRGSPair.create(sku, type));
            }
        }

        public boolean isEmpty() {
            return items.isEmpty();
        }

        /** Pairs of product id and type. */
        public Set<MRGSPair<String, String>> getItems() {
            // A read-only view, not a copy: later add calls show through it, but callers can't
            // change the set.
            return Collections.unmodifiableSet(items);
        }

        @Override
        public String toString() {
            return "MRGSBankProductsRequest" + items;
        }
    }

    public interface MRGSBankProductsResponse {
        boolean isError();

        List<MRGSBillingProduct> getValidItems();

        MRGSError getError();
    }

    public static final class MRGSBankPurchaseRequest {
        private final String productId;
        private final String developerPayload;

        public MRGSBankPurchaseRequest(String productId, String developerPayload) {
            this.productId = productId;
            this.developerPayload = developerPayload;
        }

        public String getProductId() {
            return productId;
        }

        /**
         * A null payload becomes an empty Optional, so callers can tell a purchase without a
         * payload from one that has a payload without checking for null.
         */
        public Optional<String> getDeveloperPayload() {
            return Optional.ofNullable(developerPayload);
        }

        @Override
        public String toString() {
            return "MRGSBankPurchaseRequest{productId=" + productId + ", developerPayload=" + developerPayload + "}";
        }
    }

    public interface MRGSBankPurchaseResult {
        MRGSBillingProduct getPurchaseItem();

        /** The store's transaction, or null when there was none. */
        Transaction getTransaction();
    }
}
