package games.my.mrgs.internal;

public final class MRGSDefine {
    /**
     * Key of the stored developer payloads (PayloadStorageV2). An opaque value made up for this
     * project.
     */
    public static final String PASTEBOARD_ENCRYPT_USERS = "q7Rk2ZvX9mLp4TwB8sNc";

    private MRGSDefine() {
    }

    /**
     * Hidden strings are not decoded here: the value is handed back unchanged and serves as the
     * key as it stands.
     */
    public static String show_encript_string(String value) {
        // No transformation: whatever goes in, null included, comes back as it is.
        return value;
    }
}
