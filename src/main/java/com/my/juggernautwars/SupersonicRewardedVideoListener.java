/*
 * Tracks rewarded-video state from the IronSource LevelPlay listener callbacks and passes outcomes
 * to native code. mNeedReward is cleared when an ad opens, set by the reward callback and read
 * when the ad closes, so the close reports whether a reward arrived in between. A failed show
 * clears it and reports the error code and message instead. mVideoAvailable mirrors the latest
 * availability callback and is combined with placement capping in isVideoAvailable.
 */
package com.my.juggernautwars;

import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import games.my.mrgs.MRGServiceCpp;

public class SupersonicRewardedVideoListener implements LevelPlayRewardedVideoListener {
    private static final String LOG_TAG = "EvoIronSource";
    private boolean mNeedReward = false;
    private boolean mVideoAvailable;

    public void onAdOpened(AdInfo info) {
        Log.v(LOG_TAG, "onRewardedVideoAdOpened");
        // Reset on open so a reward from an earlier ad cannot carry over into this one.
        mNeedReward = false;
    }

    public void onAdClosed(AdInfo info) {
        Log.v(LOG_TAG, String.format("onRewardedVideoAdClosed. Need reward = %s", mNeedReward));

        // Reports whatever the flag holds at close, so the reward callback must come before this
        // one for the player to be rewarded.
        runOnVideoAdEnded(mNeedReward);
    }

    @Override
    public void onAdAvailable(AdInfo info) {
        mVideoAvailable = true;
        Log.v(LOG_TAG, String.format("onVideoAvailabilityChanged(%s)", mVideoAvailable ? "true" : "false"));
    }

    @Override
    public void onAdUnavailable() {
        mVideoAvailable = false;
        Log.v(LOG_TAG, String.format("onVideoAvailabilityChanged(%s)", mVideoAvailable ? "true" : "false"));
    }

    @Override
    public void onAdClicked(Placement placement, AdInfo info) {

    }

    @Override
    public void onAdRewarded(Placement placement, AdInfo info) {
        Log.v(LOG_TAG, String.format("onRewardedVideoAdRewarded(%s)", placement));
        mNeedReward = true;
    }

    @Override
    public void onAdShowFailed(IronSourceError error, AdInfo info) {
        Log.v(LOG_TAG, String.format("onRewardedVideoShowFail(%s)", error));
        mNeedReward = false;
        runOnVideoAdError(error.getErrorCode(), error.getErrorMessage());

    }

    public boolean isVideoAvailable(String placementName) {
        // A null or empty placement name skips the capping check and depends on availability
        // alone.
        return mVideoAvailable && (placementName == null || placementName.equals("") || !IronSource.isRewardedVideoPlacementCapped(placementName));
    }

    /**
     * The flag is copied into the runnable when this is called, so later changes to mNeedReward do
     * not affect the pending report.
     */
    public static void runOnVideoAdEnded(final boolean needReward) {
        MRGServiceCpp.threadHelper.runOnNecessaryThread(new Runnable() {
            public void run() {
                onVideoAdEnded(needReward);
            }
        });
    }

    private native static void onVideoAdEnded(boolean needReward);

    public static void runOnVideoAdError(final int code, final String message) {
        MRGServiceCpp.threadHelper.runOnNecessaryThread(new Runnable() {
            public void run() {
                onVideoAdError(code, message);
            }
        });
    }

    private native static void onVideoAdError(int code, String message);
}
