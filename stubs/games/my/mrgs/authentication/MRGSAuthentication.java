// Stand-in for MRGS's sign-in with a social network: keeps whether the player is signed in.
package games.my.mrgs.authentication;

import android.app.Activity;

import games.my.mrgs.MRGSAuthenticationNetwork;
import games.my.mrgs.MRGSError;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.UUID;

/**
 * The part the networks share: a sign-in makes a session (a user and a token) that lasts until
 * logout. Answers at once, on the caller's thread.
 */
public abstract class MRGSAuthentication {
    public interface UserCallback {
        void onSuccess(MRGSUser user);

        void onError(MRGSError error);
    }

    private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000;

    private final MRGSAuthenticationNetwork network;
    private volatile MRGSUser user;
    private volatile MRGSAccessToken token;

    protected MRGSAuthentication(MRGSAuthenticationNetwork network) {
        this.network = network;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    /** The sign-in screen needs an activity: without one the sign-in fails. */
    public void login(Activity activity, MRGSLoginCallback callback) {
        if (activity == null) {
            callback.onError(error("No activity to sign in to " + network.getSocialId() + " from"));
            return;
        }
        token = new MRGSAccessToken(UUID.randomUUID().toString(), UUID.randomUUID().toString(),
                System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        user = new MRGSUser();
        callback.onSuccess(new MRGSCredentials(network.getSocialId()));
    }

    public void logout() {
        user = null;
        token = null;
    }

    public void getAccessToken(BiConsumer<MRGSAccessToken, MRGSError> callback) {
        MRGSAccessToken current = token;
        callback.accept(current, current == null ? notLoggedIn() : null);
    }

    public void getCurrentUser(UserCallback callback) {
        MRGSUser current = user;
        if (current == null) {
            callback.onError(notLoggedIn());
        } else {
            callback.onSuccess(current);
        }
    }

    protected MRGSError notLoggedIn() {
        return error("Not signed in to " + network.getSocialId());
    }

    protected static MRGSError error(String text) {
        return new MRGSError(1, text);
    }
}
