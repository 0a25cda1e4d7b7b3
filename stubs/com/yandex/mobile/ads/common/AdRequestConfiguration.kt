// Stand-in for the Yandex Mobile Ads SDK, not the real library: a rewarded-ad request for an ad unit.
package com.yandex.mobile.ads.common

class AdRequestConfiguration private constructor(val adUnitId: String) {
    class Builder(private val adUnitId: String) {
        fun build(): AdRequestConfiguration = AdRequestConfiguration(adUnitId)
    }
}
