/*
 * Runs MRGServiceCpp's entry points the way the native side calls them, then checks callbacks
 * recorded by ShadowMRGServiceCpp, requests that MRGSServer received, and direct return values.
 * Areas covered are start-up data, user authorization, device and geo-IP data, CCPA choice and
 * analytics and reports. Most tests start the app first. Answers that come from the server or from
 * background work are awaited by running the main looper. Locale-based results read
 * Locale.getDefault when called, so setting it after start still changes them.
 */
package games.my.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.my.juggernautwars.TestApp;

import games.my.mrgs.firebase.MRGSFirebaseAnalytics;
import games.my.mrgs.server.MRGSServer;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Start-up, users, device, CCPA, analytics and the small calls through MRGServiceCpp, as the native
 * side calls them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMRGServiceCpp.class)
public class ServiceCoreTest {

    /** The banners are put before the first start of this run, whichever test comes first. */
    @Before
    public void putBanners() throws Exception {
        // put replaces the same key, so running this before every test leaves one value.
        MRGSServer.promoBanners.put("banners", new JSONArray().put("raid").put("sale").put("event"));
    }

    @Test
    public void startUpAnswerReachesTheNativeSide() throws Exception {
        TestApp.start();
        TestApp.await(() -> !ShadowMRGServiceCpp.calls("onLoadPromoBannersDidFinished").isEmpty());
        // Start-up data reaches the native side as a JSON string, and its serverTime matches the
        // server's.
        String serverData = (String) ShadowMRGServiceCpp.calls("onLoadServerDataDidFinished").get(0)[0];
        String promoBanners = (String) ShadowMRGServiceCpp.calls("onLoadPromoBannersDidFinished").get(0)[0];
        assertEquals(MRGSServer.serverData.getLong("serverTime"), new JSONObject(serverData).getLong("serverTime"));
        // The banner array reaches the native side in the order it was put.
        assertEquals("[\"raid\",\"sale\",\"event\"]", new JSONObject(promoBanners).getJSONArray("banners").toString());
    }

    @Test
    public void usersAreAuthorizedAndRemoved() {
        TestApp.start();
        MRGServiceCpp.authUser("player-7");
        assertTrue(MRGServiceCpp.isAuthorized());
        assertEquals("player-7", MRGServiceCpp.getCurrentUser());
        MRGServiceCpp.removeCurrentUser();
        assertFalse(MRGServiceCpp.isAuthorized());
        // An empty user id does not authorize anyone.
        MRGServiceCpp.authUser("");
        assertFalse(MRGServiceCpp.isAuthorized());
    }

    @Test
    public void deviceAndGeoIp() {
        TestApp.start();
        // Set after start, yet the language and country follow it, so both are read from the
        // locale when called.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("de", MRGServiceCpp.getLanguage());
        assertEquals("DE", MRGServiceCpp.getCountry());
        assertEquals(MRGSDevice.REACHABLE_VIA_WWAN, MRGServiceCpp.getReachability());
        // The advertising id is only known after background work.
        TestApp.await(() -> MRGServiceCpp.getAdvertisingIdentifier() != null);

        // Each lookup answers once in the background. With no range matching 127.x the first
        // answers "", and after the range is added the second answers "US".
        MRGServiceCpp.getCountryByGeoIp();
        TestApp.await(() -> ShadowMRGServiceCpp.calls("onCountryByGeoIpReceived").size() == 1);
        MRGSServer.addGeoIpRange("127.0.0.0", "127.255.255.255", "US");
        MRGServiceCpp.getCountryByGeoIp();
        TestApp.await(() -> ShadowMRGServiceCpp.calls("onCountryByGeoIpReceived").size() == 2);
        assertEquals("", ShadowMRGServiceCpp.calls("onCountryByGeoIpReceived").get(0)[0]);
        assertEquals("US", ShadowMRGServiceCpp.calls("onCountryByGeoIpReceived").get(1)[0]);
    }

    @Test
    public void ccpaChoiceIsKeptAndShownInTheUs() {
        TestApp.start();
        // The CCPA choice is true until changed, and each change is kept. Whether the button shows
        // follows the current default locale: US shows it and France does not.
        assertTrue(MRGServiceCpp.getCurrentCCPAUserPrefrences());
        MRGServiceCpp.setUserChangedCCPAPrefrences(false);
        assertFalse(MRGServiceCpp.getCurrentCCPAUserPrefrences());
        MRGServiceCpp.setUserChangedCCPAPrefrences(true);
        assertTrue(MRGServiceCpp.getCurrentCCPAUserPrefrences());
        Locale.setDefault(Locale.US);
        assertTrue(MRGServiceCpp.shouldShowCCPAButton());
        Locale.setDefault(Locale.FRANCE);
        assertFalse(MRGServiceCpp.shouldShowCCPAButton());
    }

    @Test
    public void eventsReachTheirReceivers() throws Exception {
        TestApp.start();
        // The authorized id becomes the userId of the later cheater reports.
        MRGServiceCpp.authUser("cheater-1");
        // The event is stored as a pair with the name first and is also sent to the server as a
        // metric with that name.
        MRGServiceCpp.trackCustomFirebaseEvent("boss_defeated");
        // The second metric carries 4 as its value.
        MRGServiceCpp.addMetric(1, 2, 3, 4);
        // An empty stack trace is left out of the crash report, and a non-empty one is sent as
        // stacktrace.
        MRGServiceCpp.sendHandleException("crash one", "");
        MRGServiceCpp.sendHandleException("crash two", "at Game.run");
        // A null reason is left out of the cheater report, and given text is sent as blockInfo.
        MRGServiceCpp.markUserAsCheater(5, 6, null);
        MRGServiceCpp.markUserAsCheater(5, 7, "speed hack");

        assertEquals("boss_defeated", MRGSFirebaseAnalytics.getInstance().getSentEvents().get(0).first);
        // All three kinds are sent in the background, so the test waits until every count reaches
        // 2.
        TestApp.await(() -> MRGSServer.received("metric").size() == 2 && MRGSServer.received("crash").size() == 2
                && MRGSServer.received("cheater").size() == 2);
        List<JSONObject> metrics = MRGSServer.received("metric");
        assertEquals("boss_defeated", metrics.get(0).getString("name"));
        assertEquals(4, metrics.get(1).getInt("value"));
        List<JSONObject> crashes = MRGSServer.received("crash");
        assertFalse(crashes.get(0).has("stacktrace"));
        assertEquals("at Game.run", crashes.get(1).getString("stacktrace"));
        List<JSONObject> cheaters = MRGSServer.received("cheater");
        assertEquals("cheater-1", cheaters.get(0).getString("userId"));
        assertFalse(cheaters.get(0).has("blockInfo"));
        assertEquals("speed hack", cheaters.get(1).getString("blockInfo"));
    }

    @Test
    public void asWritten() {
        // getOpenUDID returns whatever the static field holds, with no start needed.
        MRGServiceCpp.udid = "udid-from-host";
        assertEquals("udid-from-host", MRGServiceCpp.getOpenUDID());
        assertEquals("5.0.4", MRGServiceCpp.getVersion());
    }
}
