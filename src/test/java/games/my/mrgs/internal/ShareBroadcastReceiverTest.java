/*
 * Sends the IntentSender that MRGSShareBroadcastReceiver builds and checks what reaches its static
 * shareResultListener. A bare send reports a result with no target app. A send whose fill-in
 * intent names the chosen component reports SHARED with that component flattened to a string. A
 * second send through the same sender adds nothing.
 */
package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import games.my.mrgs.MRGSShareResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The share chooser's result reaches the listener once.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareBroadcastReceiverTest {

    @Test
    public void chosenComponentIsReportedOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<MRGSShareResult> results = new ArrayList<>();
        // The listener is a static field, so the test sets it before sending; the lambda ignores
        // the error argument.
        MRGSShareBroadcastReceiver.shareResultListener = (shareResult, error) -> results.add(shareResult);
        // A null fill-in intent means no chosen component, so the reported target app is null.
        MRGSShareBroadcastReceiver.newIntentSender(context).sendIntent(context, 0, null, null, null);
        // The broadcast is delivered on the main looper, so results stays empty until it is idled.
        ShadowLooper.idleMainLooper();
        assertNull(results.get(0).getTargetApp());

        // The chooser fills the chosen component in when it sends through the sender.
        ComponentName chosen = new ComponentName("org.bar.notes", "org.bar.notes.NewNoteActivity");
        Intent fillIn = new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, chosen);
        // The second listener appends to the same results list, so its result lands at index 1.
        MRGSShareBroadcastReceiver.shareResultListener = (shareResult, error) -> results.add(shareResult);
        IntentSender sender = MRGSShareBroadcastReceiver.newIntentSender(context);
        sender.sendIntent(context, 0, fillIn, null, null);
        // The same sender fires twice, yet results grows only from 1 to 2, so the repeated send is
        // not reported.
        sender.sendIntent(context, 0, fillIn, null, null);
        ShadowLooper.idleMainLooper();

        assertEquals(2, results.size());
        assertEquals(MRGSShareResult.Status.SHARED, results.get(1).getStatus());
        // flattenToString gives "org.bar.notes/org.bar.notes.NewNoteActivity", package and full
        // class name joined by a slash.
        assertEquals(chosen.flattenToString(), results.get(1).getTargetApp());
    }
}
