// Stand-in for the Yandex Mobile Ads debug panel activity, not the real library: its click helper does nothing.
package com.yandex.mobile.ads.features.debugpanel.ui

import android.app.Activity
import android.view.View

open class IntegrationInspectorActivity : Activity() {
    companion object {
        @JvmStatic
        fun d(activity: IntegrationInspectorActivity, view: View) {}
    }
}
