// Stand-in for the ONE store billing: nothing offered, nothing paid, nothing to restore.
package games.my.mrgs.billing;

public final class OneStoreBilling extends StandInBilling {
    public OneStoreBilling() {
        super("onestore");
    }
}
