// Stand-in for MRGS's Google Play Games achievements: keeps them in memory.
package games.my.mrgs.authentication;

import games.my.mrgs.MRGSError;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The player's achievements as the games service keeps them. An achievement becomes known when it
 * is first acted on (hidden, no steps). Every call needs a signed-in player. Answers at once.
 */
public class MRGSAchievements {
    public interface MRGSAchievementCallback {
        void onSuccess(String achievementId);

        void onError(String achievementId, MRGSError error);
    }

    public interface MRGSAchievementListCallback {
        void onSuccess(List<MRGSAchievement> achievements);

        void onError(MRGSError error);
    }

    public interface MRGSShowAchievementsCallback {
        void onSuccess();

        void onError(MRGSError error);
    }

    public static class MRGSAchievement {
        private final String id;
        private String state = "HIDDEN";
        private int steps;

        MRGSAchievement(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return id + " " + state + " " + steps;
        }
    }

    private final MRGSAuthentication signIn;
    private final Map<String, MRGSAchievement> achievements = new LinkedHashMap<>();

    public MRGSAchievements(MRGSAuthentication signIn) {
        this.signIn = signIn;
    }

    public void unlock(String achievementId, MRGSAchievementCallback callback) {
        act(achievementId, callback, a -> a.state = "UNLOCKED");
    }

    public void reveal(String achievementId, MRGSAchievementCallback callback) {
        act(achievementId, callback, a -> a.state = a.state.equals("HIDDEN") ? "REVEALED" : a.state);
    }

    /**
     * Here steps never unlock it, unlike Google Play Games, which unlocks an incremental
     * achievement when its steps reach the total.
     */
    public void increment(String achievementId, int steps, MRGSAchievementCallback callback) {
        act(achievementId, callback, a -> a.steps += steps);
    }

    /** Like the games service, steps never go down. */
    public void setSteps(String achievementId, int steps, MRGSAchievementCallback callback) {
        act(achievementId, callback, a -> a.steps = Math.max(a.steps, steps));
    }

    /**
     * Lists only achievements acted on so far, unlike Google Play Games, which lists every
     * achievement defined for the game.
     */
    public void getList(boolean forceLoad, MRGSAchievementListCallback callback) {
        if (signIn.isLoggedIn()) {
            callback.onSuccess(new ArrayList<>(achievements.values()));
        } else {
            callback.onError(signIn.notLoggedIn());
        }
    }

    public void showAll(MRGSShowAchievementsCallback callback) {
        if (signIn.isLoggedIn()) {
            callback.onSuccess();
        } else {
            callback.onError(signIn.notLoggedIn());
        }
    }

    private void act(String achievementId, MRGSAchievementCallback callback, Consumer<MRGSAchievement> change) {
        if (!signIn.isLoggedIn()) {
            callback.onError(achievementId, signIn.notLoggedIn());
            return;
        }
        change.accept(achievements.computeIfAbsent(achievementId, MRGSAchievement::new));
        callback.onSuccess(achievementId);
    }
}
