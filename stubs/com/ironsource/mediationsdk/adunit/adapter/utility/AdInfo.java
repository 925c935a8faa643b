// Stand-in for the ironSource SDK's ad info: the ad network that served the ad.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    private final String adNetwork;

    public AdInfo(String adNetwork) {
        this.adNetwork = adNetwork;
    }

    @Override
    public String toString() {
        return "AdInfo{adNetwork='" + adNetwork + "'}";
    }
}
