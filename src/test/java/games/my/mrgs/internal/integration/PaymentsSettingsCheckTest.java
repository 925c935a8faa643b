/*
 * Puts an invalidPaymentsSettings message into the application data the test server returns, then
 * starts the app and runs the integration check. It checks that the report marks payments settings
 * as incorrect and quotes the server's message. The entry is set before TestApp.start, so it is
 * already in place when the app asks the server.
 */
package games.my.mrgs.internal.integration;

import static org.junit.Assert.assertTrue;

import com.my.juggernautwars.TestApp;

import games.my.mrgs.MRGSIntegrationCheckResult;
import games.my.mrgs.MRGService;
import games.my.mrgs.server.MRGSServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Payments settings that the app's registration marks as incorrect reach the report. Its own run,
 * since a run asks the server once.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsSettingsCheckTest {

    @Test
    public void incorrectPaymentsSettingsAreReported() throws Exception {
        MRGSServer.application.put("invalidPaymentsSettings", "no validation key for the store");
        TestApp.start();
        List<MRGSIntegrationCheckResult> results = new ArrayList<>();
        MRGService.getInstance().checkIntegration(results::add);
        TestApp.await(() -> results.size() == 1);
        String report = results.get(0).getCheckResult();
        // Both the false flag and the message appended after its fixed prefix must appear in the
        // report.
        assertTrue(report, report.contains("PaymentsSettingOnWebIsCorrect: false"));
        assertTrue(report, report.contains("Payments settings of application at mrgs.my.games are incorrect: no validation key for the store"));
    }
}
