/*
 * Launches the app through TestApp, then checks the results of start-up. It checks that the
 * service tracks the activity and holds the app id and secret from the bundled settings. It checks
 * that IronSource got the rewarded-video listener and that MRGSServer received a start request
 * carrying the same app id.
 */
package com.my.juggernautwars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.IronSource;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.server.MRGSServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: JuggernautWars comes up and starts the service against the stand-in
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsTheServiceWithTheSettings() {
        JuggernautWars activity = TestApp.start();
        // Read from the same assets that TestApp used for the server URL, so the expectations
        // follow the settings file and are not hard-coded.
        MRGServiceParams params = MRGServiceParams.fromAssets(activity);

        assertSame(activity, MRGService.getInstance().getCurrentActivity());
        assertEquals(params.getAppId(), MRGSApplication.getInstance().getAppId());
        assertEquals(params.getSecret(), MRGSApplication.getInstance().getAppSecret());
        assertTrue(IronSource.getLevelPlayRewardedVideoListener() instanceof SupersonicRewardedVideoListener);
        // The start request is sent in the background, so the main looper is run until the server
        // has one.
        TestApp.await(() -> !MRGSServer.received("start").isEmpty());
        JSONObject startUp = MRGSServer.received("start").get(0);
        assertEquals(params.getAppId(), startUp.optString("appId"));
        assertFalse(activity.getRootLayout() == null);

        // Printed for the person running the test; none of the assertions depend on it.
        System.out.println("JuggernautWars started: current activity " + MRGService.getInstance().getCurrentActivity()
                + "\nMRGService started against " + params.getServerUrl() + " with app id " + MRGSApplication.getInstance().getAppId()
                + "\nstart-up request the server received: " + startUp
                + "\nrewarded-video listener: " + IronSource.getLevelPlayRewardedVideoListener());
    }
}
