// Stand-in for the Facebook SDK's app events logger: logs what it is given and keeps it.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

/**
 * Each event is kept as its parameters plus "_eventName", as the SDK sends it.
 */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    /** The events logged so far, oldest first. */
    public static final List<Bundle> events = Collections.synchronizedList(new ArrayList<>());

    private AppEventsLogger() {
    }

    /**
     * The context is ignored in this stub; the SDK's logger uses it and sends events to Facebook.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application, String applicationId) {
        Log.i(TAG, "activateApp(" + applicationId + ")");
        keep("fb_mobile_activate_app", new Bundle());
    }

    public void logEvent(String eventName) {
        logEvent(eventName, new Bundle());
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "logEvent(" + eventName + ", " + parameters + ")");
        keep(eventName, new Bundle(parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i(TAG, "logPurchase(" + purchaseAmount + ", " + currency + ")");
        Bundle parameters = new Bundle();
        parameters.putDouble("_valueToSum", purchaseAmount.doubleValue());
        parameters.putString("fb_currency", currency.getCurrencyCode());
        keep("fb_mobile_purchase", parameters);
    }

    private static void keep(String eventName, Bundle parameters) {
        parameters.putString("_eventName", eventName);
        events.add(parameters);
    }
}
