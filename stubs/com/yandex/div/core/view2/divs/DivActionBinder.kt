// Stand-in for DivKit DivActionBinder, not the real library: no div actions are bound or run.
package com.yandex.div.core.view2.divs

import actions.LongClickAction
import android.net.Uri
import android.view.View
import com.yandex.div.core.view2.BindingContext
import com.yandex.div.json.expressions.Expression

object DivActionBinder {
    @JvmStatic
    fun a(url: Expression<Uri>, context: BindingContext, view: View) {}

    @JvmStatic
    fun d(action: LongClickAction, view: View): Boolean = false
}
