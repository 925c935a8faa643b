// Stand-in for the ironSource SDK's LevelPlay rewarded-video listener interface.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

public interface LevelPlayRewardedVideoListener {
    void onAdOpened(AdInfo info);

    void onAdClosed(AdInfo info);

    void onAdAvailable(AdInfo info);

    void onAdUnavailable();

    void onAdClicked(Placement placement, AdInfo info);

    void onAdRewarded(Placement placement, AdInfo info);

    void onAdShowFailed(IronSourceError error, AdInfo info);
}
