// Stand-in for the billing of a platform without a store: nothing offered, nothing paid, nothing to restore.
package games.my.mrgs.billing;

public final class DefaultBilling extends StandInBilling {
    public DefaultBilling() {
        super("default");
    }
}
