/*
 * The outcome of an integration check: a status and the check's text result.
 */
package games.my.mrgs;

public interface MRGSIntegrationCheckResult {
    enum Status {
        DISABLED,
        FAILED,
        PASSED
    }

    Status getStatus();

    String getCheckResult();
}
