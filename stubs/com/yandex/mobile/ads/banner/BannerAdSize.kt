// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads), not the real library: a banner size holder.
package com.yandex.mobile.ads.banner

import android.content.Context

class BannerAdSize private constructor(val width: Int) {
    companion object {
        @JvmStatic
        fun stickySize(context: Context, width: Int): BannerAdSize = BannerAdSize(width)
    }
}
