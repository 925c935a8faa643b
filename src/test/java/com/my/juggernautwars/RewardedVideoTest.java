/*
 * Feeds IronSource LevelPlay callbacks straight into the listener that start-up registered, then
 * checks what it passes on. The listener's static onVideoAdEnded and onVideoAdError are replaced
 * by the nested shadow, which records each call as text. start launches the app, fetches the
 * registered listener and clears the record, so only calls from the test body are compared.
 */
package com.my.juggernautwars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The rewarded-video listener that JuggernautWars registers with IronSource. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RewardedVideoTest.ShadowRewardedVideoListener.class)
public class RewardedVideoTest {
    /**
     * Only these two statics are replaced; the listener's other methods run as written.
     */
    @Implements(SupersonicRewardedVideoListener.class)
    public static class ShadowRewardedVideoListener {
        static final List<String> calls = new ArrayList<>();

        @Implementation protected static void onVideoAdEnded(boolean needReward) { calls.add("ended " + needReward); }
        @Implementation protected static void onVideoAdError(int code, String message) { calls.add("error " + code + " " + message); }
    }

    private final AdInfo info = new AdInfo("testNetwork");
    private SupersonicRewardedVideoListener listener;

    @Before
    public void start() {
        TestApp.start();
        // The cast fails if start-up registered a listener of any other type.
        listener = (SupersonicRewardedVideoListener) IronSource.getLevelPlayRewardedVideoListener();
        // Cleared after start, because start-up itself may reach the recorded statics.
        ShadowRewardedVideoListener.calls.clear();
    }

    @Test
    public void closeReportsWhetherTheVideoRewardedAndShowFailureReportsTheError() {
        // Each show counts on its own. Open, rewarded, close ends with true. A later open and
        // close with no reward ends with false, so the reward flag does not carry over. A failed
        // show reports its code and message and no ended call.
        listener.onAdOpened(info);
        listener.onAdRewarded(new Placement("rv_gold", "gold", 10), info);
        listener.onAdClosed(info);
        listener.onAdOpened(info);
        listener.onAdClosed(info);
        listener.onAdOpened(info);
        listener.onAdShowFailed(new IronSourceError(509, "No ads to show"), info);
        assertEquals(Arrays.asList("ended true", "ended false", "error 509 No ads to show"),
                ShadowRewardedVideoListener.calls);
    }

    @Test
    public void videoIsAvailableWhenAvailableAndItsPlacementIsNotCapped() {
        // Availability follows the last available or unavailable callback. A capped placement is
        // refused even while videos are available, and an empty placement name is accepted.
        listener.onAdUnavailable();
        assertFalse(listener.isVideoAvailable("rv_free"));
        listener.onAdAvailable(info);
        assertTrue(listener.isVideoAvailable("rv_free"));
        IronSource.capPlacement("rv_capped");
        assertFalse(listener.isVideoAvailable("rv_capped"));
        assertTrue(listener.isVideoAvailable(""));
    }
}
