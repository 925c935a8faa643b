package games.my.mrgs.internal;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.integration.CheckIntegrationResult;

/**
 * The service's optional modules. None is linked into this app, so integration requests and
 * results pass through unchanged.
 */
public final class MRGSModulesManager {

    public void onIntegrationResult(CheckIntegrationResult result) {
        // Only logs; the result goes no further.
        MRGSLog.d("MRGSModulesManager: no module takes the integration result");
    }

    /**
     * Left empty, so the request is sent as built, with nothing added or removed.
     */
    public void onInterceptRequest(MRGSMap request) {
    }
}
