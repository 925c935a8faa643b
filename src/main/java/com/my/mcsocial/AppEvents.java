/*
 * Wraps the Facebook AppEventsLogger in static methods that log game events. onCreate must run
 * first, because every other method uses the static logger it creates and throws
 * NullPointerException while it is null. Most methods put their int argument into a Bundle as a
 * string before logging a named event; defeatFirstBoss and fbConnect ignore their argument and log
 * only the event name.
 */
package com.my.mcsocial;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEvents {
    static final String LOG_TAG = "MCSocialCpp.log";
    static AppEventsLogger logger;

    static public void onCreate(Application app, Context context) {
        logger = AppEventsLogger.newLogger(context);
        AppEventsLogger.activateApp(app, "YOUR_FACEBOOK_APP_ID");
    }

    static public void playerLevel(int value) {
        Bundle params = new Bundle();
        params.putString("LEVEL", Integer.toString(value)); // user's current level
        logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
    }

    static public void heroCount(int value) {
        Bundle params = new Bundle();
        params.putString("heroCount", Integer.toString(value));
        logger.logEvent("heroCount", params);
    }

    static public void vipLevel(int value) {
        Bundle params = new Bundle();
        // Uses the same LEVEL key as playerLevel, but under a custom event name, so the two stay
        // apart by event name.
        params.putString("LEVEL", Integer.toString(value));
        logger.logEvent("vipLevel", params);
    }

    static public void defeatFirstBoss(int value) {
        logger.logEvent("defeatedFirstBoss");
    }

    static public void completedPVELevel(int value) {
        Bundle params = new Bundle();
        params.putString("level", Integer.toString(value));
        logger.logEvent("completedPVELevel", params);
    }

    static public void completeTutorial() {
        Bundle params = new Bundle();
        params.putString("SUCCESS", "True");
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, params);
    }

    static public void fbConnect(int value) {
        logger.logEvent("fbConnect");
    }

    static public void subscription() {
        logger.logEvent("subscription");
    }

    /**
     * BigDecimal.valueOf widens the float to double, so 0.99f is logged as 0.9900000095367432. A
     * code that Currency.getInstance rejects is logged locally and nothing is sent.
     */
    static public void purchase(float value, String currencyName) {
        try {
            logger.logPurchase(BigDecimal.valueOf(value), Currency.getInstance(currencyName));
        } catch (IllegalArgumentException ex) {
            Log.i(LOG_TAG, "Debug bank purchase or wrong currency string");
        }
    }

    /**
     * Unlike the other methods, the numbers keep their own int and float types instead of strings,
     * and the caller's name becomes the event name.
     */
    static public void purchaseCustom(String name, int paymentNumber, int level, float valueToSum, String currency) {
        Bundle params = new Bundle();
        params.putInt("PaymentNumber", paymentNumber);
        params.putInt("Level", level);
        params.putFloat("valueToSum", valueToSum);
        params.putString("Currency", currency);
        logger.logEvent(name, params);
    }
}
