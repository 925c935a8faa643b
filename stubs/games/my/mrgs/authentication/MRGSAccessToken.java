// Stand-in for MRGS's access token of a sign-in session.
package games.my.mrgs.authentication;

public class MRGSAccessToken {
    private final String accessToken;
    private final String tokenSecret;
    private final long expirationDate;

    MRGSAccessToken(String accessToken, String tokenSecret, long expirationDate) {
        this.accessToken = accessToken;
        this.tokenSecret = tokenSecret;
        this.expirationDate = expirationDate;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    /** Milliseconds since the epoch. */
    public long getExpirationDate() {
        return expirationDate;
    }
}
