/*
 * Keeps the current user id in a private preferences file named MRGSUsers, so it survives
 * restarts. It also queues cheater reports that carry that id. Each access gets the preferences
 * through MRGService's app context, so the service must have started first.
 */
package games.my.mrgs;

import android.content.Context;
import android.content.SharedPreferences;

import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.utils.MRGSStringUtils;

/**
 * The game's current user, kept in the app's preferences across restarts.
 */
public final class MRGSUsers {
    private static final MRGSUsers instance = new MRGSUsers();
    private static final String CURRENT_USER_ID = "currentUserId";

    private MRGSUsers() {
    }

    public static MRGSUsers getInstance() {
        return instance;
    }

    private static SharedPreferences preferences() {
        return MRGService.getAppContext().getSharedPreferences("MRGSUsers", Context.MODE_PRIVATE);
    }

    public String getCurrentUserId() {
        // Returns null when no user was set, or after logout.
        return preferences().getString(CURRENT_USER_ID, null);
    }

    public void setUserId(String userId) {
        // apply writes to disk in the background, but a following getCurrentUserId in this process
        // already sees the new value.
        preferences().edit().putString(CURRENT_USER_ID, userId).apply();
        // Only a non-empty id counts as a sign-in for the integration check.
        if (MRGSStringUtils.isNotEmpty(userId)) {
            MRGSIntegrationCheck.getInstance().userAuthorizationSuccessful();
        }
    }

    public void logoutCurrentUser() {
        preferences().edit().remove(CURRENT_USER_ID).apply();
    }

    public void markUserAsCheater(int region, int hash) {
        markUserAsCheater(region, hash, null);
    }

    public void markUserAsCheater(int region, int hash, String blockInfo) {
        MRGSMap request = new MRGSMap();
        request.put("action", "cheater");
        // This is null when no user is signed in.
        request.put("userId", getCurrentUserId());
        request.put("region", region);
        request.put("hash", hash);
        if (blockInfo != null) {
            request.put("blockInfo", blockInfo);
        }
        MRGSTransferManager.addToSendingBuffer(request);
    }
}
