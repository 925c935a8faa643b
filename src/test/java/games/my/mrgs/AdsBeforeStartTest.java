package games.my.mrgs;

import static org.junit.Assert.assertFalse;

import com.my.juggernautwars.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Ads asked for before the service has started; a run of its own, as the service starts once a
 * run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMRGServiceCpp.class)
public class AdsBeforeStartTest {
    @Test
    public void initAdBeforeTheServiceStartsLoadsNothingAndWorksOnceItHas() {
        // Before the service starts, initAd loads nothing. After start, a new initAd is needed
        // before video can show.
        MRGServiceCpp.initAd();
        assertFalse(MRGServiceCpp.canShowOnlyVideoAd());
        TestApp.start();
        MRGServiceCpp.initAd();
        TestApp.await(MRGServiceCpp::canShowOnlyVideoAd);
    }
}
