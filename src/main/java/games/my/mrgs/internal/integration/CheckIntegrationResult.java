/*
 * Reads the integration check's answer map into fixed fields, with a default for each key the map
 * lacks, so absent keys give false or an empty string.
 */
package games.my.mrgs.internal.integration;

import games.my.mrgs.MRGSMap;

/**
 * The server's answer to the integration check request.
 */
public final class CheckIntegrationResult {
    private boolean invalidPlatform;
    private boolean emptyPaymentsSecret;
    private String invalidPaymentsSettings = "";
    private String applicationId = "";

    private CheckIntegrationResult() {
    }

    public static CheckIntegrationResult fromMap(MRGSMap map) {
        CheckIntegrationResult result = new CheckIntegrationResult();
        // Only a Boolean TRUE counts: the string "true", a missing key or any other value gives
        // false.
        result.invalidPlatform = Boolean.TRUE.equals(map.get("invalidPlatform"));
        result.emptyPaymentsSecret = Boolean.TRUE.equals(map.get("emptyPaymentsSecret"));
        // A present value of any type is kept as its toString; a missing or null value leaves the
        // empty default.
        if (map.get("invalidPaymentsSettings") != null) {
            result.invalidPaymentsSettings = map.get("invalidPaymentsSettings").toString();
        }
        if (map.get("applicationId") != null) {
            result.applicationId = map.get("applicationId").toString();
        }
        return result;
    }

    public boolean isInvalidPlatform() {
        return invalidPlatform;
    }

    public boolean isEmptyPaymentsSecret() {
        return emptyPaymentsSecret;
    }

    public String getInvalidPaymentsSettings() {
        return invalidPaymentsSettings;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
