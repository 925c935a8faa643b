package games.my.mrgs.internal.integration;

/**
 * A module's part of the integration check: its recommendations, its results and its settings.
 */
public abstract class DiagnosticInfo {

    public abstract String getRecommendations();

    public abstract String getIntegrationResult();

    /**
     * By default a module has no settings, and its settings info is empty.
     */
    public boolean hasSettings() {
        return false;
    }

    public String getSettingsInfo() {
        return "";
    }
}
