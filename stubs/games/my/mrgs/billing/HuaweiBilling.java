// Stand-in for the Huawei AppGallery billing: nothing offered, nothing paid, nothing to restore.
package games.my.mrgs.billing;

public final class HuaweiBilling extends StandInBilling {
    public HuaweiBilling() {
        super("huawei");
    }
}
