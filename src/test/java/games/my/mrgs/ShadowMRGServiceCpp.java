/*
 * A Robolectric shadow that swaps out MRGServiceCpp's static callbacks. Instead of running the
 * real method, each @Implementation method appends one array to the shared static list: the
 * method's name comes first, then its arguments. calls(name) later picks that name's entries out
 * of the list and drops the name from each. Nothing here clears the list, so tests compare counts
 * taken before and after an action. Both writing and filtered reading are synchronized static
 * methods, so they lock on the class.
 */
package games.my.mrgs;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records what reaches MRGServiceCpp's native side: each call is its name followed by its values.
 */
@Implements(MRGServiceCpp.class)
public class ShadowMRGServiceCpp {
    /**
     * Each entry is {methodName, arg1, arg2, ...} with arguments stored as passed and primitives
     * boxed, so an int id of 701 is held as Integer 701.
     */
    public static final List<Object[]> calls = new ArrayList<>();

    /** The values of each recorded call of that name, oldest first. */
    public static synchronized List<Object[]> calls(String name) {
        // A fresh list is built on every call, so a caller can walk it while later calls keep
        // being recorded.
        List<Object[]> result = new ArrayList<>();
        for (Object[] call : calls) {
            // record puts the method name at index 0, so comparing call[0] to the requested name
            // selects that callback's entries.
            if (call[0].equals(name)) {
                // Example: {"onPurchaseFail", "jw.vip", "{}"} yields {"jw.vip", "{}"}, and a
                // callback without arguments such as onMrgsCloseShowcase yields an empty array.
                Object[] values = new Object[call.length - 1];
                System.arraycopy(call, 1, values, 0, values.length);
                result.add(values);
            }
        }
        return result;
    }

    /**
     * The varargs array itself becomes the stored entry, name first and arguments after it.
     */
    private static synchronized void record(Object... call) {
        calls.add(call);
    }

    /**
     * Every override only records, so none of these callbacks runs its real body during a test.
     */
    @Implementation protected static void onClickOnNotification(int id, String title, String msg, boolean isLocal, String params) { record("onClickOnNotification", id, title, msg, isLocal, params); }
    @Implementation protected static void onReceivedNotification(int id, String title, String msg, boolean isLocal) { record("onReceivedNotification", id, title, msg, isLocal); }
    @Implementation protected static void onMyComSupportClose() { record("onMyComSupportClose"); }
    @Implementation protected static void onMyComSupportError(String errorText) { record("onMyComSupportError", errorText); }
    @Implementation protected static void onMyComSupportTicketResponse(boolean hasNotifications) { record("onMyComSupportTicketResponse", hasNotifications); }
    @Implementation protected static void onCountryByGeoIpReceived(String country) { record("onCountryByGeoIpReceived", country); }
    @Implementation protected static void onLoadServerDataDidFinished(String json) { record("onLoadServerDataDidFinished", json); }
    @Implementation protected static void onLoadPromoBannersDidFinished(String json) { record("onLoadPromoBannersDidFinished", json); }
    @Implementation protected static void onPurchaseComplete(String productId, String token, String json) { record("onPurchaseComplete", productId, token, json); }
    @Implementation protected static void onPurchaseFail(String productId, String json) { record("onPurchaseFail", productId, json); }
    @Implementation protected static void onLoadProductsDidFinished(List<MRGServiceCpp.MRGSPurchaseItemCpp> items) { record("onLoadProductsDidFinished", items); }
    @Implementation protected static void onMrgsNewGCContent() { record("onMrgsNewGCContent"); }
    @Implementation protected static void onMrgsCloseShowcase() { record("onMrgsCloseShowcase"); }
    @Implementation protected static void onMrgsAdvertisingLoaded() { record("onMrgsAdvertisingLoaded"); }
    @Implementation protected static void onMrgsAdvertisingFinished(boolean isReward) { record("onMrgsAdvertisingFinished", isReward); }
}
