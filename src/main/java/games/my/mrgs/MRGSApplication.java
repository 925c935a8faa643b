/*
 * Holds the app id and secret in one process-wide instance. MRGService.service sets them through
 * the package-private setter; until then both are empty strings.
 */
package games.my.mrgs;

/**
 * The app's credentials with the service, kept when the service starts.
 */
public final class MRGSApplication {
    private static final MRGSApplication instance = new MRGSApplication();

    private String appId = "";
    private String appSecret = "";

    private MRGSApplication() {
    }

    public static MRGSApplication getInstance() {
        return instance;
    }

    void setCredentials(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
