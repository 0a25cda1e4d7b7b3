/*
 * Runs an action on owner, picked by kind, when a checked state changes; only kind 2 has an
 * action, and every other kind ignores the change. For kind 2, owner must be an EventEditForm. Its
 * picker updates right after the year option changes, so the shown fields match the box.
 */
package handlers

import android.widget.CompoundButton
import ru.QuareRen.android.JustCalendar.Activities.EventEditForm

/** Checked-state listener; kind selects the action performed on owner. */
class CheckedChangeHandler(val kind: Int, val owner: Any) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        when (kind) {
            // Birth-year box of the event editor: the picker offers the year only while it is
            // checked. Changes made while the form fills its fields are ignored.
            2 -> {
                val form = owner as EventEditForm
                if (form.updating) return
                form.datePicker.setAllowSelectYear(checked)
                form.datePicker.update()
            }
        }
    }
}
