// Stand-in for the Yandex Mobile Ads SDK banner listener, not the real library: the load result callbacks only.
package com.yandex.mobile.ads.banner

import com.yandex.mobile.ads.common.AdRequestError

interface BannerAdEventListener {
    fun onAdLoaded()

    fun onAdFailedToLoad(error: AdRequestError)
}
