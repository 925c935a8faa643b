package com.my.juggernautwars;

import static org.junit.Assert.assertTrue;

import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.server.MRGSServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program as a person would: the service's stand-in server, then JuggernautWars.
 */
public final class TestApp {
    private TestApp() {
    }

    public static JuggernautWars start() {
        // The server comes up first, on the URL from the asset settings, so the activity's
        // start-up request has a receiver.
        MRGSServer.start(MRGServiceParams.fromAssets(RuntimeEnvironment.getApplication()).getServerUrl());
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(JuggernautWars.class).setup().get();
    }

    /** Runs the main looper until the condition holds; fails after 10 s (1000 tries, 10 ms apart). */
    public static void await(BooleanSupplier condition) {
        // The condition is checked before each pass, so one already true returns without running
        // the looper.
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            assertTrue("condition not met in time", tries < 1000);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
