/*
 * Immutable share outcome that pairs a status with the target app. It is package-private, so only
 * code in this package creates it.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSShareResult;

final class ShareResultImpl implements MRGSShareResult {
    private final Status status;
    private final String targetApp;

    ShareResultImpl(Status status, String targetApp) {
        this.status = status;
        this.targetApp = targetApp;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public String getTargetApp() {
        return targetApp;
    }
}
