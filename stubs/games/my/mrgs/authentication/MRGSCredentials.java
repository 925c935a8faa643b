// Stand-in for MRGS's sign-in credentials: name the network signed in to.
package games.my.mrgs.authentication;

public class MRGSCredentials {
    private final String socialId;

    MRGSCredentials(String socialId) {
        this.socialId = socialId;
    }

    public String getSocialId() {
        return socialId;
    }
}
