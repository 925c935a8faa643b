// Stand-in for the ironSource SDK's placement: its name and reward.
package com.ironsource.mediationsdk.model;

/**
 * Unlike ironSource's Placement, lacks getRewardName and getRewardAmount.
 */
public class Placement {
    private final String placementName;
    private final String rewardName;
    private final int rewardAmount;

    public Placement(String placementName, String rewardName, int rewardAmount) {
        this.placementName = placementName;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    @Override
    public String toString() {
        return placementName + ": " + rewardAmount + " " + rewardName;
    }
}
