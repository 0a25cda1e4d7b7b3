// Stand-in for AppMetrica io.appmetrica.analytics.impl internals (the served 7.x AAR has other members), not the real library.
package io.appmetrica.analytics.impl

import android.app.Activity
import android.app.ActivityManager
import android.telephony.SubscriptionManager
import org.json.JSONObject

open class e_2 {
    open fun a() {}
}

open class j2_2 {
    companion object {
        @JvmStatic
        fun a(value: j2_2) {}
    }
}

open class p1_2 {
    open fun e() {}

    companion object {
        @JvmStatic
        fun a(values: Array<*>) {}
    }
}

open class t0_2 {
    open fun o() {}
}

open class B0_2

open class al

interface ge {
    fun a(throwable: Throwable): Boolean
}

interface E6_2 {
    fun a(input: B0_2): al
}

interface wo {
    fun a(first: JSONObject, second: JSONObject): JSONObject?
}

object to {
    @JvmStatic
    fun a(first: JSONObject, second: JSONObject): JSONObject? = null
}

object uo {
    @JvmStatic
    fun a(first: JSONObject, second: JSONObject): JSONObject? = null
}

object l2_2 {
    @JvmStatic
    fun a(throwable: Throwable): Boolean = false
}

object Xd {
    @JvmStatic
    fun a(input: B0_2): al = al()

    @JvmStatic
    fun b(input: B0_2): al = al()
}

object G2_2 {
    @JvmStatic
    fun c(manager: ActivityManager): Any? = null
}

object fn {
    @JvmStatic
    fun b(activity: Activity): Any? = null
}

object ol {
    @JvmStatic
    fun b(manager: SubscriptionManager): Any? = null
}
