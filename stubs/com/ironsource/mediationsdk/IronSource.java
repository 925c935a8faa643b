// Stand-in for the ironSource mediation SDK: keeps the rewarded-video listener and the capped placements.
package com.ironsource.mediationsdk;

import android.util.Log;

import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.HashSet;
import java.util.Set;

public class IronSource {
    private static final String TAG = "IronSource";
    private static LevelPlayRewardedVideoListener rewardedVideoListener;
    private static final Set<String> cappedPlacements = new HashSet<>();

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        Log.d(TAG, "rewarded video listener set: " + listener);
        rewardedVideoListener = listener;
    }

    /** The listener the ad side reports rewarded-video events to. */
    public static LevelPlayRewardedVideoListener getLevelPlayRewardedVideoListener() {
        return rewardedVideoListener;
    }

    /** The ad side: the placement has reached its cap. */
    public static synchronized void capPlacement(String placementName) {
        cappedPlacements.add(placementName);
    }

    public static synchronized boolean isRewardedVideoPlacementCapped(String placementName) {
        return cappedPlacements.contains(placementName);
    }
}
