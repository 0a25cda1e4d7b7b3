package app.calendar.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import adapter.ActionListener
import app.calendar.adapter.ItemAction
import app.calendar.db.EventEntry
import calendar.event.CategoryType
import calendar.event.DayStatusResolver
import app.calendar.event.EventRecord
import calendar.event.PrioritizedRecord
import calendar.event.SimpleDate
import app.calendar.listener.CalendarEventListener
import app.calendar.popup.EventPopup
import app.calendar.util.CalendarUtils
import calendar.view.EventType
import app.notification.NotificationHelper
import app.util.DelimitedText
import ru.QuareRen.android.JustCalendar.Activities.EventEditForm
import ru.QuareRen.android.JustCalendar.Activities.EventListForm

/**
 * Bridges list callbacks to the form: refreshes the day list and reacts to add, menu and content
 * taps on its items.
 */
class EventListActionListener(val form: EventListForm) : CalendarEventListener, ActionListener {
    override fun refreshList(widgetId: Int, apply: EventType?) {
        // Events are loaded at most once here; if counts are still null afterwards, the list is
        // left untouched.
        if (form.eventCounts == null) form.loadEvents()
        if (form.eventCounts == null) return
        val calendar = CalendarUtils.calendarAt(10, false)
        form.eventAdapter.days = NotificationHelper.daysOf(form.eventCounts!!)
        if (apply != null) {
            // Maps the filter by ordinal, so CategoryType must keep the same order as EventType;
            // an ordinal past its end throws.
            form.eventAdapter.setFilterType(CategoryType.values()[apply.ordinal])
        }
        // Scrolling comes after the days and filter are set, so it lands in the refreshed list.
        form.eventAdapter.scrollToDate(SimpleDate(calendar))
    }

    override fun onItemAction(view: View?, action: ItemAction?, obj: Any) {
        if (action == ItemAction.ADD) {
            val cat = form.tabs!!.checkedCat
            // The new entry takes the currently checked tab's category.
            val editEvent = EventEntry(
                    -9,
                    cat,
                    CalendarUtils.calendarAt(13, false)
            )
            EventEditForm.launchEditor(form.activity, editEvent, false)
        } else if (action == ItemAction.MENU) {
            // the item's class is checked against the known item types
            var sameStatus: Any? = null
            if (obj.javaClass.isAssignableFrom(DayStatusResolver::class.java)) {
                sameStatus = (obj as DayStatusResolver).parent
            } else if (obj.javaClass.isAssignableFrom(EventRecord::class.java)) {
                sameStatus = (obj as PrioritizedRecord<*>).status
            }
            // The menu is lifted by the row's height, e.g. a 120 px row gives an offset of -120.
            var offset = 0 - view!!.height
            val cat = form.tabs!!.checkedCat
            EventPopup(form, form.currentStyle(), form.cycleLength, true)
                    .showLikePopDownMenu(0, offset, sameStatus, cat, view)
        } else if (action == ItemAction.CONTENT) {
            if (obj.javaClass.isAssignableFrom(EventRecord::class.java)) {
                val event = obj as EventRecord
                if (event.category.type == CategoryType.HOLIDAY) {
                    // The event title is appended to a fixed article address, so only holiday
                    // entries open a page.
                    val query = DelimitedText.concat("https://ru.m.wikipedia.org/wiki/", event.title)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(query)
                    // With no app to handle the view intent, startActivity throws; the error is
                    // swallowed and the tap does nothing.
                    try {
                        form.startActivity(intent)
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
    }

}
