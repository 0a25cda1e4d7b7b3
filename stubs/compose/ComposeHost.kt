// Stand-in for androidx.compose.ui (AndroidComposeView and its accessibility delegate internals, no public API), not the real library.
package compose

import android.content.Context
import android.view.MotionEvent
import android.view.View

open class ComposeHostView(context: Context) : View(context) {
    @JvmField var hoverExitReceived = false
    @JvmField var previousMotionEvent: MotionEvent? = null

    fun sendMotionEvent(event: MotionEvent) {
        dispatchGenericMotionEvent(event)
    }

    /**
     * sendPointerUpdate is ignored here, unlike in AndroidComposeView; only this View is
     * re-measured at its current size.
     */
    fun measureAndLayout(sendPointerUpdate: Boolean) {
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        layout(left, top, right, bottom)
    }
}

open class SemanticsDelegate(@JvmField val view: ComposeHostView) {
    @JvmField var checkingForSemanticsChanges = false

    open fun checkForSemanticsChanges() {}
}
