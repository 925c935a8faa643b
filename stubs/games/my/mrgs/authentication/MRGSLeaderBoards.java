// Stand-in for MRGS's Google Play Games leaderboards: keeps the boards and scores in memory.
package games.my.mrgs.authentication;

import games.my.mrgs.MRGSError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The leaderboards the games service knows (a test adds them with the other players' scores) and
 * the signed-in player's best score on each. One board per id: time span and collection are not
 * told apart. Every call needs a signed-in player and a known board. Answers at once.
 */
public class MRGSLeaderBoards {
    public interface MRGSShowLeaderboardCallback {
        void onSuccess();

        void onError(String leaderboardId, MRGSError error);
    }

    public interface MRGSLeaderboardListCallback {
        void onSuccess(List<MRGSLeaderboard> leaderboards);

        void onError(MRGSError error);
    }

    public interface MRGSGetScoreCallback {
        void onSuccess(MRGSScore score);

        void onError(String leaderboardId, MRGSError error);
    }

    public interface MRGSSubmitScoreCallback {
        void onSuccess(String leaderboardId, long score);

        void onError(String leaderboardId, MRGSError error);
    }

    public interface MRGSGetScoreListCallback {
        void onSuccess(List<MRGSScore> scores);

        void onError(String leaderboardId, MRGSError error);
    }

    public static class MRGSLeaderboard {
        private final String id;

        MRGSLeaderboard(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    private static final String PLAYER = "me";
    private static final int PAGE_DIRECTION_PREV = 1;

    /** Where a page of scores starts on which board. */
    private static class Page {
        final String leaderboardId;
        final int start;
        final int size;

        Page(String leaderboardId, int start, int size) {
            this.leaderboardId = leaderboardId;
            this.start = start;
            this.size = size;
        }
    }

    private final MRGSAuthentication signIn;
    /** Board id -> player id -> best score. */
    private final Map<String, Map<String, Long>> boards = new LinkedHashMap<>();
    private final Map<String, Page> cursors = new HashMap<>();
    private Page lastPage;

    public MRGSLeaderBoards(MRGSAuthentication signIn) {
        this.signIn = signIn;
    }

    /** Test support: the games service gets a board with these scores of other players. */
    public void addLeaderboard(String leaderboardId, long... otherScores) {
        Map<String, Long> scores = new HashMap<>();
        for (long score : otherScores) {
            scores.put("player" + (scores.size() + 1), score);
        }
        boards.put(leaderboardId, scores);
    }

    public void showAll(MRGSShowLeaderboardCallback callback) {
        if (signIn.isLoggedIn()) {
            callback.onSuccess();
        } else {
            callback.onError(null, signIn.notLoggedIn());
        }
    }

    public void show(String leaderboardId, MRGSShowLeaderboardCallback callback) {
        MRGSError error = check(leaderboardId);
        if (error == null) {
            callback.onSuccess();
        } else {
            callback.onError(leaderboardId, error);
        }
    }

    public void getList(boolean forceLoad, MRGSLeaderboardListCallback callback) {
        if (!signIn.isLoggedIn()) {
            callback.onError(signIn.notLoggedIn());
            return;
        }
        List<MRGSLeaderboard> list = new ArrayList<>();
        for (String id : boards.keySet()) {
            list.add(new MRGSLeaderboard(id));
        }
        callback.onSuccess(list);
    }

    /** Keeps the player's best score. */
    public void submitScore(String leaderboardId, long score, MRGSSubmitScoreCallback callback) {
        MRGSError error = check(leaderboardId);
        if (error != null) {
            callback.onError(leaderboardId, error);
            return;
        }
        boards.get(leaderboardId).merge(PLAYER, score, Math::max);
        callback.onSuccess(leaderboardId, score);
    }

    public void getCurrentPlayerScore(String leaderboardId, int timeSpan, int collection, MRGSGetScoreCallback callback) {
        MRGSError error = check(leaderboardId);
        MRGSScore score = error == null ? playerScore(leaderboardId) : null;
        if (score != null) {
            callback.onSuccess(score);
        } else {
            callback.onError(leaderboardId, error != null ? error
                    : MRGSAuthentication.error("No score of the player on " + leaderboardId));
        }
    }

    public void getTopScores(String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceLoad,
                             MRGSGetScoreListCallback callback) {
        page(leaderboardId, 0, maxResults, callback);
    }

    /** The page with the player in its middle (the top page when the player has no score). */
    public void getPlayerCenteredScores(String leaderboardId, int timeSpan, int collection, int maxResults,
                                        boolean forceLoad, MRGSGetScoreListCallback callback) {
        MRGSScore score = boards.containsKey(leaderboardId) ? playerScore(leaderboardId) : null;
        page(leaderboardId, score == null ? 0 : Math.max(0, score.rank - 1 - maxResults / 2), maxResults, callback);
    }

    /**
     * The page after (or before) the cursor's page. The caller names its cursors itself: a cursor
     * met for the first time stands at the last page returned.
     */
    public void getMoreScores(String cursorId, int maxResults, int pageDirection, MRGSGetScoreListCallback callback) {
        Page at = cursors.containsKey(cursorId) ? cursors.get(cursorId) : lastPage;
        if (at == null) {
            callback.onError(cursorId, MRGSAuthentication.error("Unknown cursor " + cursorId));
            return;
        }
        int start = pageDirection == PAGE_DIRECTION_PREV ? Math.max(0, at.start - maxResults) : at.start + at.size;
        if (page(at.leaderboardId, start, maxResults, callback)) {
            cursors.put(cursorId, lastPage);
        }
    }

    private boolean page(String leaderboardId, int start, int size, MRGSGetScoreListCallback callback) {
        MRGSError error = check(leaderboardId);
        if (error != null) {
            callback.onError(leaderboardId, error);
            return false;
        }
        List<MRGSScore> scores = ranked(leaderboardId);
        lastPage = new Page(leaderboardId, start, size);
        callback.onSuccess(new ArrayList<>(scores.subList(Math.min(start, scores.size()),
                Math.min(start + size, scores.size()))));
        return true;
    }

    /** The board's scores, best first, ranked from 1. */
    private List<MRGSScore> ranked(String leaderboardId) {
        List<Map.Entry<String, Long>> entries = new ArrayList<>(boards.get(leaderboardId).entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<MRGSScore> scores = new ArrayList<>();
        for (Map.Entry<String, Long> entry : entries) {
            scores.add(new MRGSScore(scores.size() + 1, entry.getKey(), entry.getValue()));
        }
        return scores;
    }

    /** The player's score on the board, ranked; null when the player has none. */
    private MRGSScore playerScore(String leaderboardId) {
        for (MRGSScore score : ranked(leaderboardId)) {
            if (score.playerId.equals(PLAYER)) {
                return score;
            }
        }
        return null;
    }

    private MRGSError check(String leaderboardId) {
        if (!signIn.isLoggedIn()) {
            return signIn.notLoggedIn();
        }
        return boards.containsKey(leaderboardId) ? null : MRGSAuthentication.error("Unknown leaderboard " + leaderboardId);
    }
}
