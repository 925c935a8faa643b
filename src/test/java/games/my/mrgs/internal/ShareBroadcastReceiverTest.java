package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import games.my.mrgs.MRGSShareResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 24: the share chooser's result reaches the listener once.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareBroadcastReceiverTest {

    @Test
    public void chosenComponentIsReportedOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<MRGSShareResult> results = new ArrayList<>();
        MRGSShareBroadcastReceiver.shareResultListener = (shareResult, error) -> results.add(shareResult);
        MRGSShareBroadcastReceiver.newIntentSender(context).sendIntent(context, 0, null, null, null);
        ShadowLooper.idleMainLooper();
        assertNull(results.get(0).getTargetApp());

        // The system adds the chosen component to the chooser's broadcast.
        ComponentName chosen = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        Intent result = new Intent(context, MRGSShareBroadcastReceiver.class).putExtra(Intent.EXTRA_CHOSEN_COMPONENT, chosen);
        MRGSShareBroadcastReceiver.shareResultListener = (shareResult, error) -> results.add(shareResult);
        context.sendBroadcast(result);
        context.sendBroadcast(result);
        ShadowLooper.idleMainLooper();

        assertEquals(2, results.size());
        assertEquals(MRGSShareResult.Status.SHARED, results.get(1).getStatus());
        assertEquals(chosen.flattenToString(), results.get(1).getTargetApp());
    }
}
