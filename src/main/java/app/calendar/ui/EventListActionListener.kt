/*
 * Handles view-mode changes and item actions for an event list form. A mode change loads event
 * counts if needed, gives them to the adapter, applies a category filter or a plain rebuild, and
 * scrolls to the current time. Actions open the editor on a new event, show a popup menu for the
 * tapped item, or open a web article for a holiday.
 */
package app.calendar.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import adapter.ActionKind
import adapter.ActionListener
import ru.QuareRen.android.JustCalendar.data.DateRecord
import calendar.event.CategoryType
import calendar.event.DayStatusResolver
import calendar.event.CategoryDataSource
import calendar.event.EventRecord
import calendar.event.PrioritizedRecord
import calendar.event.SimpleDate
import calendar.view.CalendarEventListener
import app.calendar.popup.EventPopup
import utils.CalendarUtils
import java.util.Calendar
import calendar.view.EventType
import text.DelimitedText
import ru.QuareRen.android.JustCalendar.Activities.EventEditForm
import ru.QuareRen.android.JustCalendar.Activities.EventListForm

class EventListActionListener(val form: EventListForm) : CalendarEventListener, ActionListener {
    override fun onViewModeChanged(mode: Int, type: EventType?) {
        // Counts load lazily. If they are still null after loading, the adapter is left unchanged.
        if (form.eventCounts == null) form.loadEvents()
        if (form.eventCounts == null) return
        val calendar = CalendarUtils.getCalendar(Calendar.HOUR, false)
        form.eventAdapter.days = CategoryDataSource(form.eventCounts!!)
        if (type != null) {
            // The filter is picked by ordinal, so EventType and CategoryType must declare matching
            // constants in the same order.
            form.eventAdapter.setFilterType(CategoryType.values()[type.ordinal])
        } else {
            // Without a filter the new days are shown by a plain rebuild.
            form.eventAdapter.refreshItems()
        }
        form.eventAdapter.scrollToDate(SimpleDate(calendar))
    }

    override fun onAction(view: View?, action: ActionKind?, target: Any) {
        if (action == ActionKind.ADD) {
            val cat = form.tabs!!.selectedType
            // The new record takes -9 as its first argument, the selected tab's category, and a
            // calendar from getCalendar(Calendar.SECOND, false).
            val editEvent = DateRecord(
                    -9,
                    cat,
                    CalendarUtils.getCalendar(Calendar.SECOND, false)
            )
            EventEditForm.launchEditor(form, editEvent, false)
        } else if (action == ActionKind.MENU) {
            // the item's class is checked against the known item types
            var item: Any? = null
            if (target.javaClass.isAssignableFrom(DayStatusResolver::class.java)) {
                item = (target as DayStatusResolver).parent
            } else if (target.javaClass.isAssignableFrom(EventRecord::class.java)) {
                item = (target as PrioritizedRecord).dateRecord
            }
            // The offset is the view's height negated: a 120-pixel row gives -120. A null view
            // throws here.
            var offset = 0 - view!!.height
            val cat = form.tabs!!.selectedType
            EventPopup(form, form.appTheme, form.viewMode, true)
                    .show(0, offset, item, cat, view)
        } else if (action == ActionKind.CONTENT) {
            if (target.javaClass.isAssignableFrom(EventRecord::class.java)) {
                val event = target as EventRecord
                // Only holiday events open a page. The label is URI-encoded and appended to a
                // Wikipedia base address, and failure to start the activity, such as having no
                // browser, is silently ignored.
                if (event.category.type == CategoryType.HOLIDAY) {
                    val query = DelimitedText.concat("https://ru.m.wikipedia.org/wiki/", Uri.encode(event.label))
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(query)
                    try {
                        form.startActivity(intent)
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
    }

}
