/*
 * Keeps the chosen record type and the list's size mode, and keeps the tab buttons, labels and
 * mode icon in step with them. A tap on a tab goes through select() and then bind(), which passes
 * the mode and type to the listener. The mode button cycles the mode and binds in the same way.
 * previousMode remembers the last expanded size, so clearing the selection and then picking a tab
 * restores that size.
 */
package sidemenu

import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageButton
import app.tasks.TaskCallback
import calendar.view.CalendarEventListener
import calendar.view.EventType
import ru.QuareRen.android.JustCalendar.R
import theme.ThemePalette

/**
 * Side menu of three record-type tabs (holiday, birthday, note) with colour strips, and an optional
 * mode button cycling the list size 1 (collapsed), 2 (listHeight), 3 (full). Every change is
 * reported to the listener.
 */
class SelectionList(
    val panel: View,
    val portrait: Boolean,
    val listener: CalendarEventListener,
    hasModeButton: Boolean
) : View.OnClickListener {

    val buttons: Array<ImageButton> = arrayOf(
        panel.findViewById(R.id.tabButton1),
        panel.findViewById(R.id.tabButton2),
        panel.findViewById(R.id.tabButton3)
    )
    val labels: Array<View> = arrayOf(
        panel.findViewById(R.id.tabLabel1),
        panel.findViewById(R.id.tabLabel2),
        panel.findViewById(R.id.tabLabel3)
    )
    val modeButton: ImageButton? = if (hasModeButton) panel.findViewById(R.id.tabModeButton) else null
    /**
     * 1 is collapsed and 2 or 3 expanded. The list starts at 2, which is also the first size that
     * gets restored.
     */
    var mode = 2
    var previousMode = 2
    var locked = false
    var listHeight = 0
    var selectedType: EventType? = EventType.holiday

    init {
        for (button in buttons) button.setOnClickListener(this)
        modeButton?.setOnClickListener(this)
        // The mode button shows only in portrait; in landscape it keeps its listener but stays
        // hidden.
        modeButton?.visibility = if (portrait) View.VISIBLE else View.GONE
        showSelection()
    }

    /** index 0 clears the selection (the list collapses), any other index selects type. */
    fun select(index: Int, type: EventType?) {
        if (index == 0 || type == null) {
            // The mode is saved only when the list is not already collapsed. A second clear
            // therefore keeps the last expanded size instead of writing 1 into previousMode.
            if (mode != 1) previousMode = mode
            mode = 1
            selectedType = null
        } else {
            // Picking a type while collapsed restores the saved size, e.g. 3, clear (mode 1),
            // pick, back to 3.
            if (mode == 1) mode = previousMode
            selectedType = type
        }
        showSelection()
    }

    /** Reports the current mode and the given type to the listener. */
    fun bind(type: EventType?) {
        listener.onViewModeChanged(this.mode, type)
    }

    fun setSelectionEnabled(enabled: Boolean) {
        for (button in buttons) button.isEnabled = enabled
    }

    private fun showSelection() {
        // Nothing selected gives -1, so no button is marked and every label is hidden. Button i
        // matches the EventType with ordinal i.
        val index = selectedType?.ordinal ?: -1
        for (i in buttons.indices) {
            buttons[i].isSelected = i == index
            labels[i].visibility = if (i == index) View.VISIBLE else View.INVISIBLE
        }
        // Modes 1..3 pick ICON_IDS[0..2], so mode has to stay within 1..3 here.
        modeButton?.setImageResource(ThemePalette.ICON_IDS[mode - 1])
    }

    override fun onClick(view: View) {
        if (view == modeButton) {
            // A mode press with nothing selected picks holiday first. The mode wraps from 3 to 1,
            // e.g. 2, 3, 1, 2.
            if (selectedType == null) selectedType = EventType.holiday
            mode = if (mode >= 3) 1 else mode + 1
            if (mode != 1) previousMode = mode
            showSelection()
            bind(selectedType)
            return
        }
        val index = buttons.indexOf(view)
        if (index < 0) return
        // The 1 only means "not a clear"; the type comes from the tab's position, which must
        // follow the enum order.
        select(1, EventType.values()[index])
        bind(selectedType)
    }

    companion object {
        @JvmStatic
        fun animateViewHeight(view: View, from: Int, to: Int, dispatcher: TaskCallback) {
            val animator = ValueAnimator.ofInt(from, to)
            animator.duration = 250
            // Each animation frame passes the interpolated height to dispatcher.setViewHeight.
            animator.addUpdateListener { dispatcher.setViewHeight(view, it.animatedValue as Int) }
            animator.start()
        }
    }
}
