/*
 * Keeps one ordered log of the static callbacks in MCSocialCpp, MCSocialFacebookHelper and
 * MCSocialImageLoader, which the three nested classes replace under Robolectric. Each entry holds
 * the callback's name followed by its values. Values that are objects are cut down to text or to
 * one field, such as an exception's description, the access token or the display rank, so tests
 * can compare plain strings and numbers. record appends entries and calls(name) filters them. Both
 * are synchronized on SocialShadows, so appending and reading do not interleave.
 */
package com.my.mcsocial;

import games.my.mrgs.authentication.MRGSAchievements;
import games.my.mrgs.authentication.MRGSLeaderBoards;
import games.my.mrgs.authentication.MRGSScore;
import games.my.mrgs.authentication.MRGSUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records the natives of the social classes: each call is its name, then its values. */
public final class SocialShadows {
    /**
     * Static, so it spans tests; SocialTest clears it after each start.
     */
    static final List<List<Object>> calls = new ArrayList<>();

    /** The values of each recorded call of that name, oldest first. */
    static synchronized List<List<Object>> calls(String name) {
        List<List<Object>> result = new ArrayList<>();
        for (List<Object> call : calls) {
            // The first element is always the name, so record("onLoginSuccess", 2) is found by
            // calls("onLoginSuccess"), which returns [[2]].
            if (call.get(0).equals(name)) {
                // subList drops the name and is a view of the stored call rather than a copy.
                result.add(call.subList(1, call.size()));
            }
        }
        return result;
    }

    static synchronized void record(Object... call) {
        // Arrays.asList wraps the varargs array as a fixed-size list; int and long values arrive
        // boxed, which is why tests compare them with numbers and not text.
        calls.add(Arrays.asList(call));
    }

    @Implements(MCSocialCpp.class)
    public static class Cpp {
        @Implementation protected static void onLoginSuccess(int socialId) { record("onLoginSuccess", socialId); }
        /**
         * Errors are kept only as their description, for example "Not signed in to facebook".
         */
        @Implementation protected static void onLoginError(int socialId, MCSocialException e) { record("onLoginError", socialId, e.getDescription()); }
        /**
         * Keeps only the access token and the social id, not the whole auth info.
         */
        @Implementation protected static void onGetAuthInfoCallback(MRGSAuthInfo info, int socialId) { record("onGetAuthInfoCallback", info.accessToken(), socialId); }
        @Implementation protected static void onCurrentUserSuccess(int socialId, MRGSUser user) { record("onCurrentUserSuccess", socialId, user); }
        @Implementation protected static void onCurrentUserError(int socialId, MCSocialException e) { record("onCurrentUserError", socialId, e.getDescription()); }
        @Implementation protected static void onIsGooglePlayLoggedInCallback(boolean loggedIn) { record("onIsGooglePlayLoggedInCallback", loggedIn); }
        @Implementation protected static void onGamesAchievementActionSuccess(int action, String id) { record("onGamesAchievementActionSuccess", action, id); }
        @Implementation protected static void onGamesAchievementActionError(int action, String id, MCSocialException e) { record("onGamesAchievementActionError", action, id, e.getDescription()); }
        /**
         * Kept as the list's text, so the test can compare it to a literal such as "[a1 UNLOCKED
         * 0, ...]".
         */
        @Implementation protected static void onGamesAchievementListSuccess(List<MRGSAchievements.MRGSAchievement> list) { record("onGamesAchievementListSuccess", list.toString()); }
        @Implementation protected static void onGamesSubmitScoreSuccess(String id, long score) { record("onGamesSubmitScoreSuccess", id, score); }
        /**
         * Value order is id, type, scores text, cursor id and social id, so the cursor sits at
         * index 3 of the values.
         */
        @Implementation protected static void onGamesScoreListSuccess(String id, int type, List<MRGSScore> scores, String cursorId, int socialId) { record("onGamesScoreListSuccess", id, type, scores.toString(), cursorId, socialId); }
        /**
         * Only the display rank of the score is kept.
         */
        @Implementation protected static void onGamesCurrentPlayerScoreSuccess(MRGSScore score, int socialId) { record("onGamesCurrentPlayerScoreSuccess", score.getDisplayRank(), socialId); }
        @Implementation protected static void onGamesLeaderboardListSuccess(List<MRGSLeaderBoards.MRGSLeaderboard> list) { record("onGamesLeaderboardListSuccess", list.toString()); }
    }

    @Implements(MCSocialFacebookHelper.class)
    public static class FacebookHelper {
        @Implementation protected static void onGiftRequestSuccess(String msg) { record("onGiftRequestSuccess", msg); }
        @Implementation protected static void onGiftRequestError(String msg) { record("onGiftRequestError", msg); }
        @Implementation protected static void onCheckRequestsSuccess(String ids) { record("onCheckRequestsSuccess", ids); }
    }

    @Implements(MCSocialImageLoader.class)
    public static class ImageLoader {
        /**
         * The tests expect data to be Base64 image bytes, or empty when the download fails.
         */
        @Implementation protected static void onImageDownloaded(int socialId, String url, String data) { record("onImageDownloaded", socialId, url, data); }
    }
}
