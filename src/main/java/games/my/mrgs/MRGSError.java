/*
 * An immutable pair of a numeric code and its message, handed to callbacks in place of a result
 * when a service call fails.
 */
package games.my.mrgs;

/**
 * An error of the service: a code and its text.
 */
public class MRGSError {
    private final int errorCode;
    private final String errorText;

    public MRGSError(int errorCode, String errorText) {
        this.errorCode = errorCode;
        this.errorText = errorText;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return errorText;
    }

    @Override
    public String toString() {
        return "MRGSError{code=" + errorCode + ", text='" + errorText + "'}";
    }
}
