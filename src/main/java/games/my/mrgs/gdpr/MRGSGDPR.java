package games.my.mrgs.gdpr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import games.my.mrgs.MRGSDevice;

/**
 * Privacy choices: the CCPA applies to users in the US; the user's choice is kept in the app's
 * preferences.
 */
public final class MRGSGDPR {
    private static final MRGSGDPR instance = new MRGSGDPR();
    private static final String CCPA_PREFERENCE = "ccpaUserPreference";

    private MRGSGDPR() {
    }

    public static MRGSGDPR getInstance() {
        return instance;
    }

    public boolean shouldShowCCPAButton(Activity activity) {
        // Goes by the device country only. Anything but exactly "US", including "us" or null,
        // gives false.
        return "US".equals(MRGSDevice.getInstance().getCountry());
    }

    public void setUserChangedCCPAPreferences(Activity activity, int preference) {
        // Any int is stored as given, with no range check. apply is asynchronous, but the next get
        // already sees the value.
        preferences(activity).edit().putInt(CCPA_PREFERENCE, preference).apply();
    }

    /**
     * 0 until the user has chosen.
     */
    public int getCurrentCCPAUserPreference(Activity activity) {
        return preferences(activity).getInt(CCPA_PREFERENCE, 0);
    }

    private static SharedPreferences preferences(Context context) {
        // These preferences live in a file of their own, apart from the billing's.
        return context.getSharedPreferences("MRGSGDPR", Context.MODE_PRIVATE);
    }
}
