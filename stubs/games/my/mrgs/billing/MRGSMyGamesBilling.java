// Stand-in for the MY.GAMES store billing: nothing offered, nothing paid, nothing to restore.
package games.my.mrgs.billing;

public final class MRGSMyGamesBilling extends StandInBilling {
    private static final MRGSMyGamesBilling INSTANCE = new MRGSMyGamesBilling();

    private MRGSMyGamesBilling() {
        super("mygames");
    }

    public static MRGSMyGamesBilling getInstance() {
        return INSTANCE;
    }
}
