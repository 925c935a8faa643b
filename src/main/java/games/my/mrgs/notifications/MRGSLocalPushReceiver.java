package games.my.mrgs.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Woken by the alarm that MRGSNotificationCenter.addLocalPush set: shows that push.
 */
public class MRGSLocalPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without EXTRA_ID gives id 0. Unless a push 0 is stored, showLocalPush then
        // only logs.
        MRGSNotificationCenter.getInstance().showLocalPush(context.getApplicationContext(),
                intent.getIntExtra(MRGSNotificationCenter.EXTRA_ID, 0));
    }
}
