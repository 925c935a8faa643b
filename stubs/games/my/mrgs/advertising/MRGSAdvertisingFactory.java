// Stand-in for the MRGS advertising module's factory: hands out adverts once the service has started.
package games.my.mrgs.advertising;

import games.my.mrgs.MRGService;

public final class MRGSAdvertisingFactory {
    private static MRGSAdvert advertising;

    private MRGSAdvertisingFactory() {
    }

    /** The one advert of the app. */
    public static synchronized MRGSAdvert getMRGSAdvertising() {
        checkInitialized();
        if (advertising == null) {
            advertising = new MRGSAdvert(false);
        }
        return advertising;
    }

    /** A new advert; with onlyVideo it shows video content only. */
    public static MRGSAdvert createMRGSAdvertising(boolean onlyVideo) {
        checkInitialized();
        return new MRGSAdvert(onlyVideo);
    }

    private static void checkInitialized() {
        if (MRGService.getInstance() == null) {
            throw new IllegalStateException("MRGService not initialized");
        }
    }
}
