/*
 * Holds a status and check text, fixed at construction, that answer MRGSIntegrationCheckResult;
 * instances come only from newInstance.
 */
package games.my.mrgs.internal.integration;

import games.my.mrgs.MRGSIntegrationCheckResult;

final class IntegrationCheckResult implements MRGSIntegrationCheckResult {
    private final Status status;
    private final String checkResult;

    private IntegrationCheckResult(Status status, String checkResult) {
        this.status = status;
        this.checkResult = checkResult;
    }

    /**
     * Both values pass through unchanged; null is not rejected.
     */
    static IntegrationCheckResult newInstance(Status status, String checkResult) {
        return new IntegrationCheckResult(status, checkResult);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public String getCheckResult() {
        return checkResult;
    }
}
