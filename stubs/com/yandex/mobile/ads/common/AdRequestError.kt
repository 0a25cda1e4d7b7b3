// Stand-in for the Yandex Mobile Ads SDK AdRequestError, not the real library.
package com.yandex.mobile.ads.common

class AdRequestError(val code: Int, val description: String)
