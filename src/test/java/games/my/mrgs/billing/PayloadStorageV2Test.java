/*
 * Checks that PayloadStorageV2 keeps its entries in developerPayload.dat under the pastboard path
 * and that a new instance reads them back. It also checks that a removed entry reads as empty and
 * that the file does not hold the payload text in plain form. A file that cannot be parsed leaves
 * the new store empty. reread and damaged are separate instances because the test relies on each
 * new instance reading the file as it is at that moment.
 */
package games.my.mrgs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.my.juggernautwars.TestApp;

import games.my.mrgs.ShadowMRGServiceCpp;
import games.my.mrgs.billing.internal.PayloadStorageV2;
import games.my.mrgs.utils.MRGSFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMRGServiceCpp.class) // the same sandbox as the other tests, so the stand-in server started there serves it
public class PayloadStorageV2Test {

    @Test
    public void payloadsSurviveInEncodedFileAndDamagedFileGivesEmptyStore() {
        TestApp.start();
        String path = MRGSFileManager.getPastboardPath() + "developerPayload.dat";
        PayloadStorageV2 storage = new PayloadStorageV2();
        // The user id stored with an entry is returned in place of the fallback passed to
        // getUserId, as the read with "other" shows.
        storage.putPayload("jw.pay.a", "user-a", "dev-a", "promo-a");
        storage.putPayload("jw.pay.b", "user-b", "dev-b", null);
        storage.removePayload("jw.pay.b");

        PayloadStorageV2 reread = new PayloadStorageV2();
        assertEquals("dev-a", reread.getDeveloperPayload("jw.pay.a"));
        assertEquals("promo-a", reread.getPromoCode("jw.pay.a"));
        assertEquals("user-a", reread.getUserId("jw.pay.a", "other"));
        // A missing entry reads as an empty developer payload, while its promo code reads as null,
        // as the damaged file also shows.
        assertEquals("", reread.getDeveloperPayload("jw.pay.b"));
        assertFalse(new String(MRGSFileManager.readFile(path)).contains("dev-a"));

        // Overwrites the file with text that is not valid JSON.
        MRGSFileManager.writeFile("{damaged".getBytes(), path);
        PayloadStorageV2 damaged = new PayloadStorageV2();
        assertEquals("", damaged.getDeveloperPayload("jw.pay.a"));
        assertNull(damaged.getPromoCode("jw.pay.a"));
    }
}
