package games.my.mrgs;

/**
 * The store platform the app is built for, as the settings name it.
 */
public enum MRGSPlatform {
    ANDROID("android"),
    AMAZON("amazon"),
    FACEBOOK_CLOUD("facebook_cloud"),
    HUAWEI("huawei"),
    SAMSUNG("samsung"),
    ONESTORE("onestore"),
    UNKNOWN("unknown");

    /**
     * Lower-case name for display. MRGServiceParams parses the constant's name instead, for
     * example "ANDROID".
     */
    public final String platformName;

    MRGSPlatform(String platformName) {
        this.platformName = platformName;
    }
}
