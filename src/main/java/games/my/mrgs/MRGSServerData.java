package games.my.mrgs;

public final class MRGSServerData {
    /**
     * Only holds the delegate type.
     */
    private MRGSServerData() {
    }

    /**
     * Hears the server's start-up answer: the server data and the promo banners.
     */
    public interface MRGSServerDataDelegate {
        void loadServerDataDidFinished(MRGSMap serverData);

        void loadPromoBannersDidFinished(MRGSMap promoBanners);
    }
}
