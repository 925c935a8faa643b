package games.my.mrgs.billing.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to a purchase validation: status "ok" is a success. isCached tells an answer
 * read back from the transaction store from a fresh one.
 */
public final class ValidationResult {
    private final boolean success;
    private final String message;
    private final String rawResponse;
    private final boolean cached;

    public ValidationResult(JSONObject json, boolean cached) {
        // optString gives "" for a missing status, so only an exact "ok" succeeds; "OK" does not.
        this.success = "ok".equals(json.optString("status"));
        this.message = json.optString("message");
        // This is JSONObject's own rendering, which may differ from the server's text in key order
        // and spacing.
        this.rawResponse = json.toString();
        this.cached = cached;
    }

    /**
     * From stored text; text that isn't the server's JSON gives a result that is not a success.
     */
    public ValidationResult(String rawResponse, boolean cached) {
        JSONObject json = null;
        // Both null text (nothing stored) and text that isn't JSON give a failed result rather
        // than an exception.
        if (rawResponse != null) {
            try {
                json = new JSONObject(rawResponse);
            } catch (JSONException e) {
                json = null;
            }
        }
        this.success = json != null && "ok".equals(json.optString("status"));
        this.message = json != null ? json.optString("message") : "unreadable validation response";
        // Kept exactly as given, also when it is null or unreadable.
        this.rawResponse = rawResponse;
        this.cached = cached;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public boolean isCached() {
        return cached;
    }

    @Override
    public String toString() {
        return "ValidationResult{success=" + success + ", message=" + message + ", cached=" + cached + "}";
    }
}
