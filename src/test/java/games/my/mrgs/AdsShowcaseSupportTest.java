/*
 * Calls MRGServiceCpp's ad, showcase and support entry points and counts the native callbacks
 * recorded by ShadowMRGServiceCpp. The record is not cleared here, so most checks take a count
 * first and compare the change after acting. The helpers read that record: count gives the number
 * of calls to one callback, and lastValue gives the first value of the newest call.
 */
package games.my.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.my.juggernautwars.TestApp;

import games.my.mrgs.showcase.MRGSShowcase;
import games.my.mrgs.support.MRGSMyGamesSupport;
import games.my.mrgs.support.MRGSMyGamesSupportWidgetPage;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Showcase, ads and the support desk through MRGServiceCpp. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMRGServiceCpp.class)
public class AdsShowcaseSupportTest {
    @Before
    public void start() {
        TestApp.start();
    }

    private static int count(String name) {
        return ShadowMRGServiceCpp.calls(name).size();
    }

    private static Object lastValue(String name) {
        List<Object[]> calls = ShadowMRGServiceCpp.calls(name);
        // Fails with an index error if no call of that name has been recorded.
        return calls.get(calls.size() - 1)[0];
    }

    @Test
    public void adsLoadThenBothKindsFinishWithReward() {
        // Before initAd no video can be shown; loading then finishes in the background and adds
        // one onMrgsAdvertisingLoaded.
        assertFalse(MRGServiceCpp.canShowOnlyVideoAd());
        int loaded = count("onMrgsAdvertisingLoaded");
        MRGServiceCpp.initAd();
        TestApp.await(MRGServiceCpp::canShowOnlyVideoAd);
        assertEquals(loaded + 1, count("onMrgsAdvertisingLoaded"));

        int finished = count("onMrgsAdvertisingFinished");
        // Each show adds one finished callback, and both pass true as their first value.
        MRGServiceCpp.showMrgsAd();
        MRGServiceCpp.showMrgsAdVideoOnly();
        List<Object[]> calls = ShadowMRGServiceCpp.calls("onMrgsAdvertisingFinished");
        assertEquals(finished + 2, calls.size());
        assertEquals(true, calls.get(finished)[0]);
        assertEquals(true, calls.get(finished + 1)[0]);
    }

    @Test
    public void showcaseAnnouncesAnyNewContentAndReportsClose() {
        MRGServiceCpp.initGameCentre();
        int news = count("onMrgsNewGCContent");
        // An empty content list announces nothing; one banner announces exactly once.
        MRGSShowcase.getInstance().contentReceived(Arrays.<String>asList());
        assertEquals(news, count("onMrgsNewGCContent"));
        MRGSShowcase.getInstance().contentReceived(Arrays.asList("banner"));
        assertEquals(news + 1, count("onMrgsNewGCContent"));

        int closed = count("onMrgsCloseShowcase");
        // Opening the showcase reports its close before the call returns, since the count is
        // checked right after.
        MRGServiceCpp.openGameCentre();
        assertEquals(closed + 1, count("onMrgsCloseShowcase"));
    }

    @Test
    public void supportReportsUnreadAnswersAndOpensTicketsList() {
        // A new user id each run keeps answers recorded for other users out of this check.
        String user = "support-reader-" + System.nanoTime();
        MRGSUsers.getInstance().setUserId(user);
        MRGServiceCpp.initMyComSupport("juggernautwars");
        // Right after init the support desk reports no unread answers.
        assertEquals(false, lastValue("onMyComSupportTicketResponse"));

        // Two answered tickets for this user make the next check report true.
        MRGSMyGamesSupport.getInstance().ticketsAnswered(user, 2);
        MRGServiceCpp.checkMyComSupportTickets(60);
        assertEquals(true, lastValue("onMyComSupportTicketResponse"));

        MRGServiceCpp.openMyComSupport();
        assertEquals(MRGSMyGamesSupportWidgetPage.TICKETS_LIST, MRGSMyGamesSupport.getInstance().getShownPage());
        MRGSMyGamesSupport.getInstance().close();
        // Compared with 1 and not a baseline, because no close had been recorded before in this
        // test.
        assertEquals(1, count("onMyComSupportClose"));

        // With no resumed activity, opening support reports one error and adds no close.
        Robolectric.buildActivity(Activity.class).setup().pause(); // no resumed activity to open over
        MRGServiceCpp.openMyComSupport();
        assertEquals(1, count("onMyComSupportError"));
        assertEquals(1, count("onMyComSupportClose"));
    }
}
