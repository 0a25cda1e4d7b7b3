// Stand-in for DivKit ErrorView, not the real library: the click helper does nothing.
package com.yandex.div.core.view2.errors

import android.view.View

class ErrorView {
    companion object {
        @JvmStatic
        fun a(errorView: ErrorView, view: View) {}
    }
}
