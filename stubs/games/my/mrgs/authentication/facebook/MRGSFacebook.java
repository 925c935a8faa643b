// Stand-in for MRGS's Facebook sign-in and game requests: keeps the requests sent in memory.
package games.my.mrgs.authentication.facebook;

import games.my.mrgs.MRGSAuthenticationNetwork;
import games.my.mrgs.MRGSList;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSSocial;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MRGSFacebook extends MRGSAuthentication {
    private static final MRGSFacebook INSTANCE = new MRGSFacebook();

    /** Pending requests: request id -> recipient. */
    private final Map<String, String> requests = new LinkedHashMap<>();
    private int lastRequestId;

    private MRGSFacebook() {
        super(MRGSAuthenticationNetwork.FACEBOOK);
    }

    public static MRGSFacebook getInstance() {
        return INSTANCE;
    }

    /** Sends one request to each recipient and answers the new requests' ids. */
    public void sendGameRequest(String message, String title, boolean frictionless, List<String> recipients,
                                MRGSSocial.GameRequestResultCallback callback) {
        if (!isLoggedIn()) {
            callback.onError(notLoggedIn());
            return;
        }
        List<String> ids = new ArrayList<>();
        synchronized (requests) {
            for (String recipient : recipients) {
                String id = "id" + (++lastRequestId);
                requests.put(id, recipient);
                ids.add(id);
            }
        }
        callback.onSuccess(ids);
    }

    public void getGameRequests(MRGSSocial.GameRequestCallback callback) {
        if (!isLoggedIn()) {
            callback.onError(notLoggedIn());
            return;
        }
        MRGSList ids = new MRGSList();
        synchronized (requests) {
            ids.addAll(requests.keySet());
        }
        callback.onSuccess(ids);
    }

    public void deleteGameRequest(String requestId, MRGSSocial.GameRequestDeleteCallback callback) {
        boolean removed;
        synchronized (requests) {
            removed = isLoggedIn() && requests.remove(requestId) != null;
        }
        if (removed) {
            callback.onSuccess();
        } else {
            callback.onError(isLoggedIn() ? error("Unknown request " + requestId) : notLoggedIn());
        }
    }
}
