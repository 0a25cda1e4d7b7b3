/*
 * Routes clicks by a kind code, casting target and data to the types that kind expects. Kind 0
 * moves the calendar form to the picker's date and dismisses its dialog. Kind 1 clears the event's
 * alarm and closes the dialog given as data. Kinds 2 and 3 forward MENU and ADD to a holder's
 * listener. Any other kind passes target, data and the view to DivActionBinder.a.
 */
package app.calendar.ui

import adapter.ActionKind
import adapter.DaySummaryHolder
import adapter.DayViewHolder
import android.app.Dialog
import android.net.Uri
import android.view.View
import com.yandex.div.core.view2.BindingContext
import com.yandex.div.core.view2.divs.DivActionBinder
import com.yandex.div.json.expressions.Expression
import ru.QuareRen.android.JustCalendar.Activities.CalendarForm
import ru.QuareRen.android.JustCalendar.Activities.EventEditForm
import ru.QuareRen.android.JustCalendar.Components.AtomarDatePicker

class ClickHandler(val kind: Int, val target: Any?, val data: Any?) :
    View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val form = target as CalendarForm
                form.calendarView.setCurrentDate((data as AtomarDatePicker).date)
                form.datePickerDialog!!.dismiss()
            }

            1 -> {
                val form = target as EventEditForm
                form.record.alarmMs = 0L

                form.updateDateView()
                (data as Dialog).dismiss()
            }

            // Kinds 2 and 3 need non-null data; a holder without a listener ignores the click.
            2 -> (target as DayViewHolder).listener?.onAction(view, ActionKind.MENU, data!!)
            3 -> (target as DaySummaryHolder).listener?.onAction(view, ActionKind.ADD, data!!)

            else -> DivActionBinder.a(target as Expression<Uri>, data as BindingContext, view)
        }
    }
}
