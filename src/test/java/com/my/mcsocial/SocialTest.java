/*
 * Calls the static entry points of MCSocialCpp, MCSocialFacebookHelper, MCSocialImageLoader and
 * AppEvents, then checks the native callbacks that SocialShadows records. It also checks the
 * events AppEventsLogger collects. Social id 1 names facebook in its errors and id 4 names
 * googlegames. Each test starts the app and then clears the record, so callbacks fired during
 * start-up are not counted. Downloads report from the background and are awaited.
 */
package com.my.mcsocial;

import static com.my.mcsocial.SocialShadows.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;

import com.facebook.appevents.AppEventsLogger;
import com.my.juggernautwars.TestApp;

import games.my.mrgs.authentication.facebook.MRGSFacebook;
import games.my.mrgs.authentication.google.signin.MRGSGoogleSignIn;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SocialShadows.Cpp.class, SocialShadows.FacebookHelper.class, SocialShadows.ImageLoader.class})
public class SocialTest {
    @Before
    public void start() {
        TestApp.start();
        // Cleared after start, so sign-ins made during start-up are not part of the expected
        // lists.
        SocialShadows.calls.clear();
    }

    @Test
    public void networksSignInAndOut() {
        // Each id from 1 to 4 signs in and then out in turn; id 3 reports success under id 2, as
        // the expected list shows.
        for (int id = 1; id <= 4; id++) {
            MCSocialCpp.login(id);
            assertTrue(MCSocialCpp.isLoggedIn(id));
            MCSocialCpp.logout(id);
            assertFalse(MCSocialCpp.isLoggedIn(id));
        }
        // Amazon signs in with My.Games, whose credentials name it.
        assertEquals("[[1], [2], [2], [4]]", calls("onLoginSuccess").toString());

        // setup resumes the new activity and pause leaves none resumed, so signing in to id 2 now
        // fails with onLoginError.
        Robolectric.buildActivity(Activity.class).setup().pause(); // no resumed activity now
        MCSocialCpp.login(2);
        assertEquals(2, calls("onLoginError").get(0).get(0));
        assertFalse(MCSocialCpp.isLoggedIn(2));
    }

    @Test
    public void authInfoAndCurrentUser() {
        MCSocialCpp.login(1);
        // The auth info for id 1 carries the same token, secret and expiry as MRGSFacebook's
        // access token.
        MRGSAuthInfo info = MCSocialCpp.getAuthInfo(1);
        MRGSFacebook.getInstance().getAccessToken((token, error) -> {
            assertEquals(token.getAccessToken(), info.accessToken());
            assertEquals(token.getTokenSecret(), info.tokenSecret());
            assertEquals(token.getExpirationDate(), info.expirationDate());
        });
        MCSocialCpp.getCurrentUser(1);
        MCSocialCpp.logout(1);
        // After logout the auth info is still returned, but its access token is null.
        assertNull(MCSocialCpp.getAuthInfo(1).accessToken());
        MCSocialCpp.getCurrentUser(1);
        // The first getCurrentUser ran while signed in and succeeded; the second ran after logout
        // and reports the error text.
        assertEquals(1, calls("onCurrentUserSuccess").get(0).get(0));
        assertEquals("[[1, Not signed in to facebook]]", calls("onCurrentUserError").toString());

        MCSocialCpp.logout(4);
        MCSocialCpp.getGamesAuthInfoAsync(); // signed out: no answer
        MCSocialCpp.gamesLogin(4, true);
        MCSocialCpp.getGamesAuthInfoAsync();
        // Only the request made after gamesLogin answers, and it carries id 4's access token.
        assertEquals("[[" + MCSocialCpp.getAuthInfo(4).accessToken() + ", 4]]", calls("onGetAuthInfoCallback").toString());
    }

    @Test
    public void googleGamesAchievementsAndScores() {
        // Seeds leaderboard "lb" with 500, 400 and 300, which the pages below list as player1 to
        // player3.
        MRGSGoogleSignIn.getInstance().getLeaderBoards().addLeaderboard("lb", 500, 400, 300);
        MCSocialCpp.logout(4);
        // While signed out, the check reports false and the achievement action fails; after
        // gamesLogin the check reports true.
        MCSocialCpp.checkIsGoogleGamesLoggedIn();
        MCSocialCpp.gamesAchievementAction(1, "a1", 0);
        MCSocialCpp.gamesLogin(4, false);
        MCSocialCpp.checkIsGoogleGamesLoggedIn();
        assertEquals("[[false], [true]]", calls("onIsGooglePlayLoggedInCallback").toString());
        assertEquals("[[1, a1, Not signed in to googlegames]]", calls("onGamesAchievementActionError").toString());

        // a3 receives action 3 with 2 and then action 4 with 5; the list shows it still HIDDEN
        // with 5.
        MCSocialCpp.gamesAchievementAction(1, "a1", 0);
        MCSocialCpp.gamesAchievementAction(2, "a2", 0);
        MCSocialCpp.gamesAchievementAction(3, "a3", 2);
        MCSocialCpp.gamesAchievementAction(4, "a3", 5);
        MCSocialCpp.gamesGetAchievementList(true);
        MCSocialCpp.gamesShowAchievements();
        assertEquals("[[1, a1], [2, a2], [3, a3], [4, a3]]", calls("onGamesAchievementActionSuccess").toString());
        assertEquals("[[[a1 UNLOCKED 0, a2 REVEALED 0, a3 HIDDEN 5]]]", calls("onGamesAchievementListSuccess").toString());

        // 350 falls between 400 and 300, so "me" becomes rank 3 and player3 moves to 4.
        MCSocialCpp.gamesSubmitScore("lb", 350);
        MCSocialCpp.gamesGetScores("lb", 1, 0, 0, 2, true);
        String cursor = (String) calls("onGamesScoreListSuccess").get(0).get(3);
        // Following the first page's cursor gives ranks 3 and 4. Following the second page's
        // cursor with 1, 1 gives only rank 2. An unknown cursor gives no page, which is why four
        // pages are expected.
        MCSocialCpp.gamesGetMoreScores(cursor, 2, 0);
        MCSocialCpp.gamesGetMoreScores((String) calls("onGamesScoreListSuccess").get(1).get(3), 1, 1);
        MCSocialCpp.gamesGetMoreScores("no-such-cursor", 2, 0);
        // This request gives ranks 2 to 4, the entries on each side of the player's rank 3.
        MCSocialCpp.gamesGetScores("lb", 2, 0, 0, 3, true);
        MCSocialCpp.gamesGetCurrentPlayerScore("lb", 0, 0);
        MCSocialCpp.gamesGetLeaderboardList(true);
        MCSocialCpp.gamesShowLeaderboard("lb");
        assertEquals("[[lb, 350]]", calls("onGamesSubmitScoreSuccess").toString());
        List<List<Object>> pages = calls("onGamesScoreListSuccess");
        assertEquals("[1. player1 500, 2. player2 400]", pages.get(0).get(2));
        assertEquals(List.of("lb", 1, "[3. me 350, 4. player3 300]"), pages.get(1).subList(0, 3));
        assertEquals(List.of("lb", 1, "[2. player2 400]"), pages.get(2).subList(0, 3));
        assertEquals(List.of("lb", 2, "[2. player2 400, 3. me 350, 4. player3 300]"), pages.get(3).subList(0, 3));
        assertEquals(4, pages.size());
        // Only the display rank 3 and social id 4 are recorded.
        assertEquals("[[3, 4]]", calls("onGamesCurrentPlayerScoreSuccess").toString());
        assertEquals("[[[lb]]]", calls("onGamesLeaderboardListSuccess").toString());
    }

    @Test
    public void facebookGiftRequests() {
        // Signed out, the request fails with the text asserted below; after login the requests
        // succeed with message "1".
        MCSocialCpp.logout(1);
        MCSocialFacebookHelper.sendGiftRequest("gift", "sku", "a,b", "msg", "title");
        MCSocialCpp.login(1);
        MCSocialFacebookHelper.sendGiftRequest("gift", "sku", "a,b", "msg", "title");
        MCSocialFacebookHelper.sendGiftRequest("gift", "sku", "", "msg", "title"); // no one: no request
        // checkRequests reports the pending request ids as one comma-joined string.
        MCSocialFacebookHelper.checkRequests();
        assertEquals("[[Gift request failed! Not signed in to facebook]]", calls("onGiftRequestError").toString());
        assertEquals("[[1], [1]]", calls("onGiftRequestSuccess").toString());
        assertEquals("[[id1,id2]]", calls("onCheckRequestsSuccess").toString());
    }

    @Test
    public void downloadsImages() throws Exception {
        File file = File.createTempFile("avatar", ".png");
        // Writes a real 3x2 PNG so both the raw bytes and the decoded width can be checked.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", file);
        file.deleteOnExit();
        String url = file.toURI().toString();
        MCSocialImageLoader.downloadImage(1, url);
        // The same file under a suffixed name does not exist, so social id 2 should get empty
        // data.
        MCSocialImageLoader.downloadImage(2, url + "-missing");
        MCSocialImageLoader.downloadImage(4, url);
        // Downloads finish in the background and in no fixed order, so the test waits for all
        // three results and then keys them by social id.
        TestApp.await(() -> calls("onImageDownloaded").size() == 3);
        TreeMap<Object, List<Object>> byNetwork = new TreeMap<>();
        for (List<Object> call : calls("onImageDownloaded")) {
            byNetwork.put(call.get(0), call);
        }
        // Social id 1 returns the file's exact bytes as unwrapped Base64.
        assertEquals(Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP), byNetwork.get(1).get(2));
        assertEquals("", byNetwork.get(2).get(2));
        // Social id 4 echoes the URL; its data is decoded and checked by width rather than bytes,
        // because it is encoded again.
        assertEquals(url, byNetwork.get(4).get(1));
        byte[] png = Base64.decode((String) byNetwork.get(4).get(2), Base64.NO_WRAP); // re-encoded as PNG
        assertEquals(3, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
    }

    @Test
    public void appEventsReachTheLogger() {
        // Start-up logs the app activation last, before the list is cleared for the calls below.
        Bundle activation = AppEventsLogger.events.get(AppEventsLogger.events.size() - 1);
        assertEquals("fb_mobile_activate_app", activation.getString("_eventName"));
        AppEventsLogger.events.clear();
        AppEvents.playerLevel(5);
        AppEvents.heroCount(3);
        AppEvents.vipLevel(2);
        AppEvents.defeatFirstBoss(1);
        AppEvents.completedPVELevel(7);
        AppEvents.completeTutorial();
        AppEvents.fbConnect(1);
        AppEvents.subscription();
        // A purchase in "GEMS" logs no event and writes "wrong currency string" to the log, so
        // only the EUR purchase shows up as fb_mobile_purchase.
        AppEvents.purchase(1.5f, "GEMS");
        AppEvents.purchase(2f, "EUR");
        AppEvents.purchaseCustom("pack", 2, 10, 4.5f, "EUR");
        List<String> events = new ArrayList<>();
        for (Bundle event : AppEventsLogger.events) {
            // A TreeMap sorts keys in ASCII order, so the text is stable: capitals come before
            // "_", which comes before lowercase, as in {LEVEL=5, _eventName=...}.
            TreeMap<String, Object> values = new TreeMap<>();
            for (String key : event.keySet()) {
                values.put(key, event.get(key));
            }
            events.add(values.toString());
        }
        assertEquals("[{LEVEL=5, _eventName=fb_mobile_level_achieved}, {_eventName=heroCount, heroCount=3},"
                + " {LEVEL=2, _eventName=vipLevel}, {_eventName=defeatedFirstBoss}, {_eventName=completedPVELevel, level=7},"
                + " {SUCCESS=True, _eventName=fb_mobile_tutorial_completion}, {_eventName=fbConnect}, {_eventName=subscription},"
                + " {_eventName=fb_mobile_purchase, _valueToSum=2.0, fb_currency=EUR},"
                + " {Currency=EUR, Level=10, PaymentNumber=2, _eventName=pack, valueToSum=4.5}]", events.toString());
        assertTrue(ShadowLog.getLogsForTag("MCSocialCpp.log").toString().contains("wrong currency string"));
    }
}
