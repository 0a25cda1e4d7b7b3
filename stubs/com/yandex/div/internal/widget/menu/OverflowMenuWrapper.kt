// Stand-in for DivKit OverflowMenuWrapper, not the real library: the click helper does nothing.
package com.yandex.div.internal.widget.menu

import android.view.View

class OverflowMenuWrapper {
    companion object {
        @JvmStatic
        fun a(menu: OverflowMenuWrapper, view: View) {}
    }
}
