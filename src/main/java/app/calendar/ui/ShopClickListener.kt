package app.calendar.ui

import android.view.View
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.rewarded.RewardedAdLoader
import ru.QuareRen.android.JustCalendar.Activities.ShopForm

/**
 * Mode 0 picks product -1; any other mode requests a rewarded ad for the form's ad unit.
 */
class ShopClickListener(
    val form: ShopForm,
    val mode: Int
)
    : View.OnClickListener {

    @Suppress("OverridingDeprecatedMember", "DEPRECATION")
    override fun onClick(v: View?) {
        form.apply {
            when (mode) {
                0 -> selectProduct(-1)
                else -> {
                    val ad = rewardedAd
                    // Both casts throw ClassCastException if the form holds other types.
                    val adUnitId: String = ad.adUnitId as String
                    val adRequestConfiguration = AdRequestConfiguration.Builder(adUnitId)
                        .build()
                    (ad.loader as RewardedAdLoader).loadAd(adRequestConfiguration)
                }
            }
        }
    }
}
