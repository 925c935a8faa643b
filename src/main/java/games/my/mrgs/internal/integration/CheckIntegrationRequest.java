package games.my.mrgs.internal.integration;

import games.my.mrgs.MRGSMap;

/**
 * The integration check request: its action and the parameters posted with it.
 */
final class CheckIntegrationRequest extends MRGSMap {

    /**
     * Every request carries the action "checkIntegration" and the platform name. Other parameters
     * go in through addPostParam.
     */
    static CheckIntegrationRequest createRequest(String platformName) {
        CheckIntegrationRequest request = new CheckIntegrationRequest();
        request.put("action", "checkIntegration");
        request.put("platform", platformName);
        return request;
    }

    void addPostParam(String key, Object value) {
        put(key, value);
    }
}
