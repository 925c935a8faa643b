// Stand-in for the native (C++) side's own Android billing: nothing offered, nothing paid, nothing to restore.
package games.my.mrgs.billing.internal;

import android.content.Context;

import games.my.mrgs.billing.StandInBilling;

public final class LocalAndroidBilling extends StandInBilling {
    public LocalAndroidBilling(Context context) {
        super("local");
    }
}
