// Stand-in for the Samsung Galaxy Store billing: nothing offered, nothing paid, nothing to restore.
package games.my.mrgs.billing;

public final class SamsungBilling extends StandInBilling {
    public SamsungBilling(MRGSSamsungBillingParams params) {
        super("samsung");
    }
}
