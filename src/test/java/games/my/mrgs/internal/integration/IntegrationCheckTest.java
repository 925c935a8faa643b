/*
 * Exercises the integration check in two ways. Called directly with settings that turn debug off,
 * it reports DISABLED. Run through MRGService on an activity Robolectric sets up, it reports
 * FAILED while no user is authorised and the activity has never stopped. After a stop-and-restart
 * cycle and authUser, the check that authUser runs logs a PASSED result. The second test starts
 * the server at the URL from the app's own assets before building the activity.
 */
package games.my.mrgs.internal.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.my.juggernautwars.JuggernautWars;
import com.my.juggernautwars.TestApp;

import games.my.mrgs.MRGSIntegrationCheckResult;
import games.my.mrgs.MRGServiceCpp;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGSModulesManager;
import games.my.mrgs.server.MRGSServer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The integration-check report and the check that authUser runs: the report follows the real
 * signals.
 */
@RunWith(RobolectricTestRunner.class)
public class IntegrationCheckTest {

    @Test
    public void disabledWithoutDebug() {
        String settings = "<MRGService><appId>1</appId><debug>false</debug><platform>ANDROID</platform></MRGService>";
        // Settings come from an in-memory UTF-8 XML string rather than the app's assets.
        MRGServiceParams params = MRGServiceParams.fromXml(new ByteArrayInputStream(settings.getBytes(StandardCharsets.UTF_8)));
        List<MRGSIntegrationCheckResult> results = new ArrayList<>();
        // results is read right after this call with no wait, so the DISABLED result has already
        // arrived when checkIntegration returns.
        MRGSIntegrationCheck.getInstance().checkIntegration(params, new MRGSModulesManager(), results::add);
        assertEquals(MRGSIntegrationCheckResult.Status.DISABLED, results.get(0).getStatus());
    }

    @Test
    public void failsUntilEverySignalHoldsThenPasses() {
        MRGSServer.start(MRGServiceParams.fromAssets(RuntimeEnvironment.getApplication()).getServerUrl());
        // setup() takes the activity through create, start, postCreate, resume and visible but
        // never stop, which the report shows as onStopCalled: false.
        ActivityController<JuggernautWars> controller = Robolectric.buildActivity(JuggernautWars.class).setup();
        List<MRGSIntegrationCheckResult> results = new ArrayList<>();

        MRGService.getInstance().checkIntegration(results::add);
        // This result arrives asynchronously, unlike the DISABLED one, so the test waits for it.
        TestApp.await(() -> results.size() == 1);
        String report = results.get(0).getCheckResult();
        assertEquals(MRGSIntegrationCheckResult.Status.FAILED, results.get(0).getStatus());
        assertTrue(report, report.contains("User was not authorized!"));
        assertTrue(report, report.contains("onStopCalled: false"));
        assertTrue(report, report.contains("MRGSAppIdPlatformIsValid: true"));

        // Takes the activity through onPause and onStop and back to resumed, so the stop signal
        // the check looks for has now occurred.
        controller.pause().stop().restart().start().resume();
        MRGServiceCpp.authUser("checked-user");
        // The PASSED outcome is seen only in the log under this tag, matched by how the message
        // ends.
        assertTrue(ShadowLog.getLogsForTag("[JAVA] MRGServiceCpp").stream().anyMatch(log -> log.msg.endsWith("result=PASSED")));
    }
}
