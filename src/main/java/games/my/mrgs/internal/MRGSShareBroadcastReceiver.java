package games.my.mrgs.internal;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSShareResult;
import games.my.mrgs.utils.optional.BiConsumer;

public class MRGSShareBroadcastReceiver extends BroadcastReceiver {

    private static final int REQUEST_CODE = 5743;
    static BiConsumer<MRGSShareResult, MRGSError> shareResultListener;

    /**
     * Creates an intent sender to get a result of system share activity.
     *
     * @param context context.
     * @return new intent sender.
     */
    public static IntentSender newIntentSender(Context context) {
        Intent intent = new Intent(context, MRGSShareBroadcastReceiver.class);

        // The same request code and FLAG_UPDATE_CURRENT reuse one pending intent across calls.
        // FLAG_MUTABLE lets the chooser fill in the chosen component extra.
        return PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE)
                .getIntentSender();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (shareResultListener == null) {
            MRGSLog.d("MRGSShareBroadcastReceiver, shareResultListener is null.");
            return;
        }

        final ComponentName componentName = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        // Null when no component extra arrives; the status is reported as SHARED either way.
        final String targetApp = componentName != null ? componentName.flattenToString() : null;

        MRGSLog.d("MRGSShareBroadcastReceiver, target app result: " + targetApp);

        shareResultListener.accept(new ShareResultImpl(MRGSShareResult.Status.SHARED, targetApp), null);
        // Cleared after the first delivery, so a later broadcast is ignored at the null check
        // above until a new listener is set.
        shareResultListener = null;
    }
}
