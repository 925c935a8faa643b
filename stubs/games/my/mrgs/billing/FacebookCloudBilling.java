// Stand-in for the Facebook cloud (Instant Games) billing: nothing offered, nothing paid, nothing to restore.
package games.my.mrgs.billing;

import android.content.Context;

public final class FacebookCloudBilling extends StandInBilling {
    public FacebookCloudBilling(Context context) {
        super("facebook_cloud");
    }
}
