// Stand-in for the Yandex Mobile Ads SDK banner holder, not the real library: it puts an empty BannerAdView into the layout's banner slot.
package ads

import android.app.Activity
import android.view.ViewGroup
import com.yandex.mobile.ads.banner.BannerAdView
import ru.QuareRen.android.JustCalendar.R

class BannerAdHolder(activity: Activity, adId: String) {
    @JvmField
    val adView = BannerAdView(activity)

    init {
        activity.findViewById<ViewGroup?>(R.id.l_bar_holder)?.addView(adView)
    }
}
