/*
 * Drives MRGServiceCpp's billing entry points under Robolectric and checks what comes back through
 * the callbacks ShadowMRGServiceCpp records. The areas covered are product loading, failed and
 * completed purchases, server validation, restore, payload and user checks, the useMyGamesBilling
 * switch, and the class the factory builds for each platform. Most tests start the app through
 * start, which also authorises a user. They then register products with GooglePlayBilling, load
 * them with load, buy, and wait with awaitCalls for the matching callbacks. The callback record is
 * shared, so the helpers filter by SKU, each test uses its own SKUs, and counts are taken before
 * an action. The @After hook turns off the paid flag that purchase tests switch on.
 */
package games.my.mrgs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.my.juggernautwars.TestApp;

import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceCpp;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.ShadowMRGServiceCpp;
import games.my.mrgs.billing.internal.LocalAndroidBilling;
import games.my.mrgs.server.MRGSServer;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMRGServiceCpp.class)
public class BillingTest {

    /**
     * Runs after each test whether it passed or failed, so a test that made purchases succeed
     * cannot leave later tests paid.
     */
    @After
    public void unpaid() {
        GooglePlayBilling.setPaid(false);
    }

    @Test
    public void productsLoadThenUnpaidFailsAndPaidIsValidated() throws Exception {
        start("billing-user-1");
        // Prices go in as millionths: 1990000 comes back as priceValue 1.99, and the lower-case
        // "usd" comes back as currencyCode "USD".
        GooglePlayBilling.addProduct("jw.gems.100", "100 gems", 1990000, "usd");
        GooglePlayBilling.addProduct("jw.vip", "VIP", 4990000, "eur");
        // jw.unknown was never added to the store, so only two items come back.
        Map<String, Object> items = load("jw.gems.100", "cons", "jw.vip", "noncons", "jw.unknown", "cons");
        assertEquals(2, items.size());
        assertEquals(1.99, (double) field(items.get("jw.gems.100"), "priceValue"), 1e-9);
        assertEquals("USD", field(items.get("jw.gems.100"), "currencyCode"));
        assertEquals("EUR", field(items.get("jw.vip"), "currencyCode"));

        // A SKU that was never loaded gets neither purchase callback, which the assertion near the
        // end of the test checks.
        MRGServiceCpp.buyItem("jw.never.loaded", "p");
        // Paid is still false at this point, so this purchase ends in onPurchaseFail.
        MRGServiceCpp.buyItem("jw.gems.100", "p1");
        awaitCalls("onPurchaseFail", "jw.gems.100", 1);

        GooglePlayBilling.setPaid(true);
        MRGServiceCpp.buyItem("jw.vip", "p2");
        // onPurchaseComplete records productId, token and json, so complete[1] is the token and
        // complete[2] the JSON holding orderId.
        Object[] complete = awaitCalls("onPurchaseComplete", "jw.vip", 1).get(0);
        String token = (String) complete[1];
        // Takes the newest validation request the server received, because earlier purchases may
        // also have sent some.
        JSONObject sent = MRGSServer.received("billing/validate").get(MRGSServer.received("billing/validate").size() - 1);
        assertEquals(token, sent.getString("transactionId"));
        assertEquals("billing-user-1", sent.getString("userId"));
        assertEquals("p2", sent.getString("payload"));
        assertEquals(token, new JSONObject((String) complete[2]).getString("orderId"));
        assertEquals(0, calls("onPurchaseFail", "jw.never.loaded").size() + calls("onPurchaseComplete", "jw.never.loaded").size());
        // Closing the purchase keeps a later restore from reporting it again, as the restore test
        // shows.
        MRGServiceCpp.closePayment("jw.vip", token);
    }

    @Test
    public void restoreReplaysOwnedPurchaseUntilConsumed() {
        start("billing-user-2");
        GooglePlayBilling.addProduct("jw.coins.r", "coins", 990000, "usd");
        load("jw.coins.r", "cons");
        GooglePlayBilling.setPaid(true);
        // An empty developer payload is accepted for a paid purchase.
        MRGServiceCpp.buyItem("jw.coins.r", "");
        String token = (String) awaitCalls("onPurchaseComplete", "jw.coins.r", 1).get(0)[1];

        // The purchase is still open, so restore reports it again with the same token as a second
        // onPurchaseComplete.
        MRGServiceCpp.restoreTransaction();
        assertEquals(token, awaitCalls("onPurchaseComplete", "jw.coins.r", 2).get(1)[1]);

        MRGServiceCpp.closePayment("jw.coins.r", token);
        // Once closed, restore has nothing to replay: idling the main looper runs anything posted,
        // and the count stays at two.
        MRGServiceCpp.restoreTransaction();
        ShadowLooper.idleMainLooper();
        assertEquals(2, calls("onPurchaseComplete", "jw.coins.r").size());
    }

    @Test
    public void purchaseChecksPayloadLengthAndUser() {
        start("billing-user-3");
        GooglePlayBilling.addProduct("jw.err.gems", "gems", 990000, "usd");
        load("jw.err.gems", "cons");
        GooglePlayBilling.setPaid(true);
        StringBuilder payload = new StringBuilder();
        for (int i = 0; i < 128; i++) {
            payload.append('é'); // 2 bytes each: 256 bytes
        }
        // Paid is on here, so this failure comes from the long payload and not from the store.
        MRGServiceCpp.buyItem("jw.err.gems", payload.toString());
        awaitCalls("onPurchaseFail", "jw.err.gems", 1);

        // Without a current user, even a short payload fails, and no onPurchaseComplete ever
        // arrives for this SKU.
        MRGServiceCpp.removeCurrentUser();
        MRGServiceCpp.buyItem("jw.err.gems", "ok");
        awaitCalls("onPurchaseFail", "jw.err.gems", 2);
        assertEquals(0, calls("onPurchaseComplete", "jw.err.gems").size());
    }

    @Test
    public void myGamesBillingTakesTheDelegate() throws Exception {
        start("billing-user-4");
        // After useMyGamesBilling, getProductsInfo answers with an empty product list, and a
        // direct request to MRGSBilling.getInstance() adds no callback at all.
        MRGServiceCpp.useMyGamesBilling();
        try {
            GooglePlayBilling.addProduct("jw.mg.gems", "gems", 990000, "usd");
            int before = ShadowMRGServiceCpp.calls("onLoadProductsDidFinished").size();
            getProductsInfo("jw.mg.gems", "cons");
            // before marks where this test's loads start in the shared record, so get(before) is
            // the answer to this request.
            TestApp.await(() -> ShadowMRGServiceCpp.calls("onLoadProductsDidFinished").size() > before);
            assertTrue(((List<?>) ShadowMRGServiceCpp.calls("onLoadProductsDidFinished").get(before)[0]).isEmpty());
            MRGSBillingEntities.MRGSBankProductsRequest request = new MRGSBillingEntities.MRGSBankProductsRequest();
            request.add(List.of("jw.mg.gems"), "cons");
            MRGSBilling.getInstance().requestProductsInfo(request);
            ShadowLooper.idleMainLooper();
            assertEquals(before + 1, ShadowMRGServiceCpp.calls("onLoadProductsDidFinished").size());
        } finally {
            // useMyGamesBilling holds for the process; the next start gives the delegate back.
            Field selected = MRGServiceCpp.class.getDeclaredField("myGamesBilling");
            selected.setAccessible(true);
            // This runs in finally, so the flag is cleared even when an assertion above failed.
            selected.set(null, false);
        }
    }

    @Test
    public void factoryGivesEachPlatformItsBilling() {
        TestApp.start();
        assertTrue(MRGSBilling.getInstance() instanceof GooglePlayBilling);
        // In these checks isNative changes the result only for ANDROID: true gives
        // LocalAndroidBilling and false gives GooglePlayBilling.
        assertTrue(create(MRGSPlatform.ANDROID, true) instanceof LocalAndroidBilling);
        assertTrue(create(MRGSPlatform.ANDROID, false) instanceof GooglePlayBilling);
        assertTrue(create(MRGSPlatform.FACEBOOK_CLOUD, true) instanceof FacebookCloudBilling);
        assertTrue(create(MRGSPlatform.HUAWEI, false) instanceof HuaweiBilling);
        assertTrue(create(MRGSPlatform.SAMSUNG, false) instanceof SamsungBilling);
        assertTrue(create(MRGSPlatform.ONESTORE, false) instanceof OneStoreBilling);
        assertTrue(create(MRGSPlatform.UNKNOWN, false) instanceof DefaultBilling);
        MRGSBilling amazon = create(MRGSPlatform.AMAZON, false);
        assertTrue(amazon instanceof AmazonBilling);
        // Without the Amazon SDK's classes the activity notice is skipped and logged.
        amazon.buyItem("jw.amazon.gems");
        assertTrue(ShadowLog.getLogsForTag("MRGSAmazonBilling").stream().anyMatch(l -> l.msg.contains("skipped")));
    }

    private static MRGSBilling create(MRGSPlatform platform, boolean isNative) {
        // The settings name only the platform, written as the enum constant, for example
        // <platform>HUAWEI</platform>.
        String xml = "<MRGService><platform>" + platform.name() + "</platform></MRGService>";
        MRGServiceParams params = MRGServiceParams.fromXml(new ByteArrayInputStream(xml.getBytes()));
        return BillingFactory.createBilling(MRGService.getAppContext(), params, null, isNative);
    }

    /**
     * Purchases need an authorised user, which purchaseChecksPayloadLengthAndUser shows by
     * removing the user and watching a purchase fail.
     */
    private static void start(String userId) {
        TestApp.start();
        MRGServiceCpp.authUser(userId);
    }

    private static void getProductsInfo(String... idsAndTypes) {
        ArrayList<Pair<String, String>> products = new ArrayList<>();
        // Arguments are read as id and type pairs: ("a","cons","b","noncons") gives
        // [(a,cons),(b,noncons)], and an odd count throws ArrayIndexOutOfBoundsException on the
        // last id.
        for (int i = 0; i < idsAndTypes.length; i += 2) {
            products.add(new Pair<>(idsAndTypes[i], idsAndTypes[i + 1]));
        }
        MRGServiceCpp.getProductsInfo(products);
    }

    /** Loads the products and returns the items reported for them, by id. */
    private static Map<String, Object> load(String... idsAndTypes) {
        getProductsInfo(idsAndTypes);
        Map<String, Object> items = new HashMap<>();
        // Polls until some recorded load contains the first requested id, then keeps every item of
        // that load, so items from unrelated loads by other tests are left out.
        TestApp.await(() -> {
            for (Object[] call : ShadowMRGServiceCpp.calls("onLoadProductsDidFinished")) {
                for (Object item : (List<?>) call[0]) {
                    // The sku field is read by reflection because the item type is handled only as
                    // Object here.
                    if (field(item, "sku").equals(idsAndTypes[0])) {
                        for (Object each : (List<?>) call[0]) {
                            // The lambda may fill the map because the items reference itself never
                            // changes.
                            items.put((String) field(each, "sku"), each);
                        }
                        return true;
                    }
                }
            }
            return false;
        });
        return items;
    }

    private static List<Object[]> calls(String name, String sku) {
        List<Object[]> result = new ArrayList<>();
        for (Object[] call : ShadowMRGServiceCpp.calls(name)) {
            // For both purchase callbacks the first recorded argument is the product id, and
            // calling sku.equals keeps a null there from throwing.
            if (sku.equals(call[0])) {
                result.add(call);
            }
        }
        return result;
    }

    private static List<Object[]> awaitCalls(String name, String sku, int count) {
        // Waits for at least count matches, so awaiting 2 after having seen 1 waits for a new
        // callback; the list is then read again after the wait.
        TestApp.await(() -> calls(name, sku).size() >= count);
        return calls(name, sku);
    }

    private static Object field(Object item, String name) {
        try {
            // getDeclaredField looks only at the item's own class, and a missing field becomes an
            // AssertionError, so the test reports a failure.
            Field field = item.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(item);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
