// Stand-in for Yandex mobile ads mediation banner internals, not the real library.
package com.monetization.ads.mediation.banner

class d_2

object e_2 {
    @JvmStatic
    fun b(banner: d_2) {}
}
