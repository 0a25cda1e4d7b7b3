// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads), not the real library: an empty ad request.
package com.yandex.mobile.ads.common

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
