/*
 * Where a store transaction stands: waiting, bought, or failed.
 */
package games.my.mrgs.billing.internal;

public enum TransactionState {
    PENDING,
    PURCHASED,
    FAILED
}
