/*
 * Builds a map from SDK name to version by probing for SDK classes through reflection; the
 * Facebook SDK is the only one checked, under the key facebook.
 */
package games.my.mrgs.internal.integration;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSReflection;

/**
 * The versions of the external SDKs linked into the app, found by their classes.
 */
final class ExternalSDKVersionsInfo {
    private static final ExternalSDKVersionsInfo instance = new ExternalSDKVersionsInfo();

    private ExternalSDKVersionsInfo() {
    }

    static ExternalSDKVersionsInfo getInstance() {
        return instance;
    }

    MRGSMap getExternalSdkVersions() {
        MRGSMap versions = new MRGSMap();
        // The class check comes first so the static call is tried only when the SDK is linked;
        // otherwise the map stays empty.
        if (MRGSReflection.isClassExists("com.facebook.FacebookSdk")) {
            versions.put("facebook", MRGSReflection.invokeStaticMethodWithResult("com.facebook.FacebookSdk", "getSdkVersion", new Class<?>[0]));
        }
        return versions;
    }
}
