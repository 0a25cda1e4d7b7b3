// Stand-in for material SideSheetBehavior.StateSettlingTracker (private), not the real library.
package sheets

import androidx.customview.widget.ViewDragHelper
import com.google.android.material.sidesheet.SideSheetBehavior

class SettlingTracker(@JvmField val behavior: SideSheetBehavior<*>, @JvmField val viewDragHelper: ViewDragHelper?) {
    @JvmField var settlingPosted = false
    @JvmField var targetState = 0

    /**
     * Only stores the target state, unlike Material, which also posts a settling callback to the
     * view when none is posted.
     */
    fun continueSettlingToState(state: Int) {
        targetState = state
    }
}
