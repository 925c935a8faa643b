/*
 * Tells an Amazon helper class, found by reflection, that an activity became visible, so the call
 * works whether or not those classes are on the classpath. It tries CrossPlatformPluginUtils
 * first, then com.amazon.a.d, and stops at the first call that succeeds.
 */
package games.my.mrgs.billing.internal

import android.app.Activity
import android.util.Log
import games.my.mrgs.internal.MRGSReflection

object AmazonActivityNotifier {
    @JvmStatic
    fun notifyActivityVisible(activity: Activity) {
        try {
            if (MRGSReflection.isClassExists("com.amazon.android.CrossPlatformPluginUtils")) {
                MRGSReflection.invokeStaticMethodWithResult(
                    "com.amazon.android.CrossPlatformPluginUtils",
                    "notifyActivityVisible",
                    arrayOf<Class<*>>(Activity::class.java),
                    activity
                )
                return
            }
        } catch (e: Throwable) {
            Log.e("MRGSAmazonBilling", "Couldn't call  com.amazon.android.CrossPlatformPluginUtils", e)
        }
        try {
            if (MRGSReflection.isClassExists("com.amazon.a.d")) {
                MRGSReflection.invokeStaticMethodWithResult(
                    "com.amazon.a.d",
                    "a",
                    arrayOf<Class<*>>(Activity::class.java),
                    activity
                )
                return
            }
        } catch (e: Throwable) {
            Log.e("MRGSAmazonBilling", "Couldn't call  com.amazon.a.d", e)
        }
        // Reached when neither class exists or both calls threw.
        Log.w("MRGSAmazonBilling", "NotifyActivityVisible was skipped.")
    }
}
