/*
 * Hosts the game in a single activity. onCreate makes an empty frame layout the content view, then
 * reads the service settings from the app's assets and passes their app id and secret to the
 * native service bridge. It then registers the social events and a rewarded-video listener.
 * Notification taps are handled both from the intent that launched the activity and from intents
 * delivered later while it runs.
 */
package com.my.juggernautwars;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.IronSource;
import com.my.mcsocial.AppEvents;

import games.my.mrgs.MRGServiceCpp;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.notifications.MRGSNotificationCenter;

/**
 * The game's activity: starts the Java side's services; the engine draws into its root layout.
 */
public class JuggernautWars extends Activity {
    private FrameLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new FrameLayout(this);
        setContentView(rootLayout);

        MRGServiceParams params = MRGServiceParams.fromAssets(this);
        MRGServiceCpp.init(this, params.getAppId(), params.getSecret());
        AppEvents.onCreate(getApplication(), this);
        IronSource.setLevelPlayRewardedVideoListener(new SupersonicRewardedVideoListener());
        // This runs only on a fresh start. After a re-creation savedInstanceState is non-null, and
        // getIntent still returns the launch intent, so its notification would otherwise be
        // handled a second time.
        if (savedInstanceState == null) {
            onNotificationTapped(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onNotificationTapped(intent);
    }

    /** A tapped notification's extras go to the native side's push delegate. */
    private void onNotificationTapped(Intent intent) {
        Bundle extras = intent.getExtras();
        // An intent without extras, or without the notification id, is ignored.
        if (extras != null && extras.containsKey(MRGSNotificationCenter.EXTRA_ID)) {
            MRGServiceCpp.PushDelegate.setData(extras.getInt(MRGSNotificationCenter.EXTRA_ID), extras);
            MRGSNotificationCenter.getInstance().notificationClicked(extras);
        }
    }

    public ViewGroup getRootLayout() {
        return rootLayout;
    }
}
