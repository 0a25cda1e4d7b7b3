// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads), not the real library: SDK settings that do nothing.
package com.yandex.mobile.ads.common

object MobileAds {
    @JvmStatic
    fun enableDebugErrorIndicator(enabled: Boolean) {}
}
