package app.calendar.ui

import android.view.View
import com.yandex.mobile.ads.common.AdRequestConfiguration
import ru.QuareRen.android.JustCalendar.Activities.ShopForm

/**
 * Mode 0 goes back to the group list; any other mode requests a rewarded ad for the form's ad unit.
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
                0 -> showGroup(-1)
                else -> {
                    val ad = rewardedAd
                    val adUnitId: String = ad.adUnitId
                    val adRequestConfiguration = AdRequestConfiguration.Builder(adUnitId)
                        .build()
                    ad.loader.loadAd(adRequestConfiguration)
                }
            }
        }
    }
}
