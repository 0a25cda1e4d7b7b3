/*
 * Carries the activity, the typed code and the refresh callback that a promo check needs. Its
 * companion works out which server base address to use.
 */
package promo

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager

/**
 * The shop's promo code: the code typed in the dialog is checked by the promo server
 * (BackgroundTask mode 0); callback refreshes the shop. The server's base URL is a setting:
 * "promo_base_url" in the default preferences, else the system property "justcalendar.promo.url",
 * else this machine.
 */
class PromoCodeHandler(val activity: Activity, val promoCode: String, val callback: Runnable) {
    companion object {
        @Suppress("DEPRECATION")
        @JvmStatic
        fun serverUrl(context: Context): String =
            PreferenceManager.getDefaultSharedPreferences(context).getString("promo_base_url", null)
                ?: System.getProperty("justcalendar.promo.url", "http://127.0.0.1:8766")
    }
}
