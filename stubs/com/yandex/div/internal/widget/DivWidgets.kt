// Stand-in for DivKit widgets (com.yandex.div.internal.widget), not the real library: the click helpers do nothing.
package com.yandex.div.internal.widget

import android.view.View

class SelectView {
    companion object {
        @JvmStatic
        fun e(select: SelectView, view: View) {}
    }
}

class SwitchView {
    companion object {
        @JvmStatic
        fun a(switchView: SwitchView, view: View) {}
    }
}
