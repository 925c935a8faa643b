/*
 * Maps each sign-in network to a numeric id and a text id, and looks networks up by either one.
 */
package games.my.mrgs;

/**
 * The sign-in networks, with the ids the native side passes and the names credentials carry.
 */
public enum MRGSAuthenticationNetwork {
    FACEBOOK(1, "facebook"),
    MY_GAMES(2, "mygames"),
    AMAZON(3, "amazon"),
    GOOGLE_GAMES(4, "googlegames");

    private final int value;
    private final String socialId;

    MRGSAuthenticationNetwork(int value, String socialId) {
        this.value = value;
        this.socialId = socialId;
    }

    public int getValue() {
        return value;
    }

    public String getSocialId() {
        return socialId;
    }

    /**
     * This is a linear search over the constants. Any id outside 1 to 4 throws
     * IllegalArgumentException instead of returning null.
     */
    public static MRGSAuthenticationNetwork fromInt(int value) {
        for (MRGSAuthenticationNetwork network : values()) {
            if (network.value == value) {
                return network;
            }
        }
        throw new IllegalArgumentException("Unknown authentication network: " + value);
    }

    /**
     * The match is exact and case-sensitive. A null socialId matches nothing, so it also throws.
     */
    public static MRGSAuthenticationNetwork fromString(String socialId) {
        for (MRGSAuthenticationNetwork network : values()) {
            if (network.socialId.equals(socialId)) {
                return network;
            }
        }
        throw new IllegalArgumentException("Unknown authentication network: " + socialId);
    }
}
