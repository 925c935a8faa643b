// Stand-in for the My.Games support widget's settings: the page it opens on.
package games.my.mrgs.support;

public final class MRGSMyGamesSupportWidgetConfig {
    private MRGSMyGamesSupportWidgetPage page;

    private MRGSMyGamesSupportWidgetConfig() {
    }

    public static MRGSMyGamesSupportWidgetConfig newInstance() {
        return new MRGSMyGamesSupportWidgetConfig();
    }

    public void setPage(MRGSMyGamesSupportWidgetPage page) {
        this.page = page;
    }

    public MRGSMyGamesSupportWidgetPage getPage() {
        return page;
    }
}
