/*
 * Tests local push handling through MRGServiceCpp. It covers channel creation, scheduling as
 * alarms, listing and removal, and the notification posted when an alarm fires. It also checks
 * what the callbacks recorded by ShadowMRGServiceCpp receive when a push arrives and when one is
 * tapped. Alarms are fired by hand through ShadowAlarmManager, and the main looper is idled so the
 * resulting notifications get posted. initLocalPush, uninitLocalPush and, for remote pushes,
 * initPush decide whether arrivals and taps reach onReceivedNotification and
 * onClickOnNotification, so the tests toggle them around the steps they check.
 */
package games.my.mrgs.notifications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.my.juggernautwars.JuggernautWars;
import com.my.juggernautwars.R;
import com.my.juggernautwars.TestApp;

import games.my.mrgs.MRGServiceCpp;
import games.my.mrgs.ShadowMRGServiceCpp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMRGServiceCpp.class)
public class MRGSNotificationCenterTest {
    private static MRGSPushNotification push(int id, String title, String params) {
        // Each push is due one hour ahead (current epoch seconds plus 3600), and its message is
        // "msg" followed by its id, so push 701 carries "msg701".
        return new MRGSPushNotification(id, title, "msg" + id, System.currentTimeMillis() / 1000 + 3600, "", params);
    }

    /** Fires every scheduled alarm, as the alarm service would at their time. */
    private static void fireAll(ShadowAlarmManager alarms) {
        // Loops over a copy, so any change fireAlarm makes to the scheduled list cannot disturb
        // the iteration.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            alarms.fireAlarm(alarm);
        }
        // The fired broadcasts are handled on the main looper, so idling it lets the notifications
        // be posted before the caller checks them.
        ShadowLooper.idleMainLooper();
    }

    private static List<Object[]> heard(String nativeName, int id) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] call : ShadowMRGServiceCpp.calls(nativeName)) {
            // call[0] is the boxed id, and equals autoboxes the int argument, so 701 matches
            // Integer 701.
            if (call[0].equals(id)) {
                found.add(call);
            }
        }
        return found;
    }

    @Test
    public void localPushesAreScheduledListedRemovedAndShownWhenTheyFire() {
        JuggernautWars activity = TestApp.start();
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        MRGServiceCpp.addNotificationChannel("news", "News", "Warns before a raid starts");
        NotificationChannel channel = notifications.getNotificationChannel("news");
        assertEquals("News", channel.getName());
        assertEquals("Warns before a raid starts", channel.getDescription());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, channel.getSound());
        assertTrue(channel.shouldShowLights());

        MRGServiceCpp.addLocalPush(push(701, "Energy", "{\"type\":\"x\"}"));
        // An empty title is stored as null, as getTitle shows, and the push gets the default large
        // icon name.
        MRGServiceCpp.addLocalPush(push(702, "", ""));
        assertEquals(2, MRGServiceCpp.getAllLocalPushes().size());
        // Each added push schedules one alarm, and removing 702 below cancels its alarm, leaving
        // one.
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertNull(MRGServiceCpp.getLocalPush(702).getTitle());
        assertEquals("ic_ldefaultnotification", MRGServiceCpp.getLocalPush(702).getLargeIcon());
        MRGServiceCpp.removeLocalPush(702);
        assertNull(MRGServiceCpp.getLocalPush(702));
        assertEquals("msg701", MRGServiceCpp.getAllLocalPushes().get(0).getMessage());
        assertEquals(1, alarms.getScheduledAlarms().size());

        // With initLocalPush called, the arrival of 701 reaches onReceivedNotification with
        // isLocal true.
        MRGServiceCpp.initLocalPush();
        fireAll(alarms);
        Notification shown = shadowOf(notifications).getNotification(701);
        assertEquals("news", shown.getChannelId());
        // Applying the notification's RemoteViews to a FrameLayout inflates real views, so its
        // title and text can be read.
        View layout = shown.contentView.apply(activity, new FrameLayout(activity));
        assertEquals("Energy", ((TextView) layout.findViewById(R.id.content_title)).getText().toString());
        assertEquals("msg701", ((TextView) layout.findViewById(R.id.text)).getText().toString());
        // A push that has fired is gone from the stored list.
        assertNull(MRGServiceCpp.getLocalPush(701));
        assertArrayEquals(new Object[] {701, "Energy", "msg701", true}, heard("onReceivedNotification", 701).get(0));

        // After uninitLocalPush, push 703 is still shown, but no arrival callback is recorded for
        // it.
        MRGServiceCpp.uninitLocalPush();
        MRGServiceCpp.addLocalPush(push(703, "", ""));
        fireAll(alarms);
        // An untitled push shows the app's label, which falls back to the package name.
        assertEquals("com.my.juggernautwars", shadowOf(notifications).getNotification(703).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(heard("onReceivedNotification", 703).isEmpty());
    }

    @Test
    public void aTappedNotificationReachesOnClickOnNotificationWithTheIdOfItsParamsType() {
        JuggernautWars activity = TestApp.start();
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        String[] params = {"{\"type\":\"chatMessage\"}", "{\"type\":\"contestCallMembers\"}",
                "{\"a\":1,\"type\":\"SocialGift\"}", "{\"type\":\"other\"}", ""};
        // The reported id comes from the params' type field: chatMessage gives 14,
        // contestCallMembers 13, and SocialGift 11 even with another key before it. An unknown
        // type or empty params reports the push's own id, 804 and 805.
        int[] reported = {14, 13, 11, 804, 805};
        for (int i = 0; i < params.length; i++) {
            MRGServiceCpp.addLocalPush(push(801 + i, "T" + i, params[i]));
        }
        fireAll(shadowOf(activity.getSystemService(AlarmManager.class)));
        List<Intent> taps = new ArrayList<>();
        for (int i = 0; i < params.length; i++) {
            // getSavedIntent yields the activity intent wrapped in each notification's
            // PendingIntent, which stands in for the tap below.
            taps.add(shadowOf(shadowOf(notifications).getNotification(801 + i).contentIntent).getSavedIntent());
        }
        int before = ShadowMRGServiceCpp.calls("onClickOnNotification").size();

        // The first tap starts the game before the native side set its local delegate: heard once it does.
        MRGServiceCpp.uninitLocalPush();
        ActivityController<JuggernautWars> game = Robolectric.buildActivity(JuggernautWars.class, taps.get(0)).setup();
        assertEquals(before, ShadowMRGServiceCpp.calls("onClickOnNotification").size());
        // This call delivers the tap held back at launch, so it is recorded at index before, ahead
        // of the taps sent through newIntent.
        MRGServiceCpp.initLocalPush();
        for (int i = 1; i < params.length; i++) {
            // newIntent hands each later tap to the running activity instead of starting a new
            // one.
            game.newIntent(taps.get(i));
        }
        List<Object[]> clicks = ShadowMRGServiceCpp.calls("onClickOnNotification");
        assertEquals(before + params.length, clicks.size());
        for (int i = 0; i < params.length; i++) {
            assertArrayEquals(new Object[] {reported[i], "T" + i, "msg" + (801 + i), true, params[i]}, clicks.get(before + i));
        }

        // A remote push's tap goes to the delegate initPush set.
        MRGServiceCpp.initPush();
        game.newIntent(new Intent(activity, JuggernautWars.class).putExtra(MRGSNotificationCenter.EXTRA_ID, 806)
                .putExtra("params", "{\"type\":\"chatMessage\"}"));
        assertArrayEquals(new Object[] {14, "", "", false, "{\"type\":\"chatMessage\"}"},
                ShadowMRGServiceCpp.calls("onClickOnNotification").get(before + params.length));
    }
}
