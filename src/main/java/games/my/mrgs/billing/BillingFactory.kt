/*
 * Picks the MRGSBilling implementation for the configured platform. Native callers on ANDROID get
 * LocalAndroidBilling, and every other case goes through createBillingForPlatform. That method
 * maps each known platform to its store billing and falls back to DefaultBilling.
 */
package games.my.mrgs.billing

import android.content.Context
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.MRGService
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.billing.internal.LocalAndroidBilling

object BillingFactory {
    @JvmStatic
    fun createBilling(context: Context, params: MRGServiceParams, billingParams: MRGSSamsungBillingParams?, isNative: Boolean): MRGSBilling {
        // Only the ANDROID platform differs between native and non-native callers; for every other
        // platform isNative has no effect.
        return if (isNative) {
            when (params.platform) {
                MRGSPlatform.ANDROID -> LocalAndroidBilling(context)
                else -> createBillingForPlatform(params, billingParams)
            }
        } else {
            createBillingForPlatform(params, billingParams)
        }
    }

    private fun createBillingForPlatform(params: MRGServiceParams, billingParams: MRGSSamsungBillingParams?): MRGSBilling = when(params.platform) {
        MRGSPlatform.ANDROID -> GooglePlayBilling()
        MRGSPlatform.AMAZON -> AmazonBilling.newInstance()
        // Uses the application context from MRGService, not the context passed to createBilling.
        MRGSPlatform.FACEBOOK_CLOUD -> FacebookCloudBilling(MRGService.getAppContext())
        MRGSPlatform.HUAWEI -> HuaweiBilling()
        // billingParams is read only on this branch and may be null.
        MRGSPlatform.SAMSUNG -> SamsungBilling(billingParams)
        MRGSPlatform.ONESTORE -> OneStoreBilling()
        else -> DefaultBilling()
    }
}
