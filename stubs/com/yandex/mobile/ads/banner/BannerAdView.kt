// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads), not the real library: a banner view that never loads or shows an ad.
package com.yandex.mobile.ads.banner

import android.content.Context
import android.view.View
import com.yandex.mobile.ads.common.AdRequest

class BannerAdView(context: Context) : View(context) {
    private var listener: BannerAdEventListener? = null

    fun setAdUnitId(adUnitId: String) {}

    fun setAdSize(adSize: BannerAdSize) {}

    fun setBannerAdEventListener(listener: BannerAdEventListener?) {
        this.listener = listener
    }

    /** No ad network here: nothing is requested and no event is reported. */
    fun loadAd(request: AdRequest) {}

    fun destroy() {
        listener = null
    }
}
