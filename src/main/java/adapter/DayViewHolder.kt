/*
 * Fills a day row from a DayStatusResolver: the day number, colored differently for today, and a
 * description joining the title-cased weekday, a status label and a relative label such as
 * yesterday or a day count. The status label comes from the user's own record when there is one,
 * otherwise from the resolved status plus any move note. applyTheme sets the fixed styling and
 * hides the events view, while bind sets the per-item content and click handling.
 */
package adapter

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import calendar.event.DayStatusResolver
import calendar.event.SimpleDate

import utils.CalendarUtils

import info.AppInfoUtils

import app.calendar.ui.ClickHandler

import ru.QuareRen.android.JustCalendar.AppClass
import ru.QuareRen.android.JustCalendar.R

import java.text.DateFormatSymbols
import java.util.Locale

import kotlin.math.floor

class DayViewHolder (rootView: View, private val hideButton: Boolean) : BaseHolder(rootView) {

    val dayNumber = rootView.findViewById<TextView>(R.id.viewDayNumber)
    val descriptionView = rootView.findViewById<TextView>(R.id.viewDayDescription)
    val actionButton = rootView.findViewById<ImageButton>(R.id.viewActionButton)

    override fun applyTheme() {
        root.run {
            themeGroup(this, R.id.viewHolder)
            findViewById<View>(R.id.eventsView).visibility = View.GONE
            findViewById<TextView>(R.id.viewDateFrame).background =
                ColorDrawable(theme.colors[1])
            findViewById<TextView>(R.id.viewDayBackground)
                .setBackgroundResource(R.drawable.background_default)

            actionButton.apply {
                background = theme.buildTextButton()
                setImageResource(R.drawable.button_hard_circle)
            }
        }
    }
    @SuppressLint("SetTextI18n")
    override fun bind(position: Int, item: Any) {
        val entry = item as DayStatusResolver
        actionButton.run {
            // Visibility follows the constructor flag; setOnClickListener replaces any earlier
            // handler with one carrying this entry.
            visibility = if (hideButton) View.GONE else View.VISIBLE
            setOnClickListener(ClickHandler(2, this@DayViewHolder, item))
        }

        val today = SimpleDate(CalendarUtils.getCalendar(0, true))
        val date = entry.date
        var nameWeekDay : String
        val relativeDay : String
        val daysAhead : Int

        dayNumber.text = date.day.toString()

        val statusText: String

        if (date == today) {
            dayNumber.setTextColor(theme.colors[1])
        }
        else {
            dayNumber.setTextColor(theme.colors[8])
        }
        // Whole days from today to date, rounded down: with equal times, a date two days later
        // gives 172800000 / 86400000 = 2, and one twelve hours earlier gives floor(-0.5) = -1.
        daysAhead = (floor((date.timeMillis - today.timeMillis) / (24 * 3600000.0))).toInt()

        relativeDay = when {
            daysAhead == -1 -> root.context.getString(R.string.label_yesterday)
            daysAhead == 0 -> root.context.getString(R.string.label_today)
            daysAhead == 1 -> root.context.getString(R.string.label_tomorrow)
            // Checked after the -1, 0 and 1 cases, so only days before yesterday get no label,
            // while two or more days ahead get the plural day count.
            daysAhead < 0 -> ""
            else -> " ${root.context.resources.getQuantityString(R.plurals.plural_days, daysAhead, daysAhead)}"
        }

        // weekday names are cached after the first lookup
        if (AppInfoUtils.weekdays == null) {
            AppInfoUtils.weekdays = DateFormatSymbols(Locale.getDefault()).weekdays
        }
        // DateFormatSymbols.weekdays is indexed by Calendar day constants 1 to 7 with an empty
        // entry at 0, so dayOfWeek must follow that numbering; the empty check below guards the
        // first-character access.
        nameWeekDay = AppInfoUtils.weekdays!![date.dayOfWeek].toString()
        if (nameWeekDay.isNotEmpty()) {
            val firstChar = nameWeekDay[0]
            nameWeekDay =
                (if (firstChar.isLowerCase()) firstChar.titlecase(Locale.getDefault()) else firstChar.toString()) +
                    nameWeekDay.substring(1)
        }
        val daysDescription = AppClass.instance.resources.getStringArray(R.array.DayStatusValues)
        val userStatusRecord = entry.userStatusRecord
        if (userStatusRecord == null) {
            val fromRecord = entry.movedFromRecord
            // When both move records exist, the moved-to note replaces the moved-from note.
            var transfer = if (fromRecord != null) "перенос с ${fromRecord.movedFrom}" else ""
            val toRecord = entry.movedToRecord
            if (toRecord != null) {
                transfer = "перенос на ${toRecord.movedTo}"
            }
            val transferNote = if (transfer != "") " ($transfer)" else transfer
            // maxOf keeps the index at least 1, so a status whose ordinal is 0 shows the label at
            // index 1.
            statusText = daysDescription[maxOf(1, entry.resolveStatus().ordinal)] + transferNote
        }
        else {
            // A user status record overrides the resolved status and any move note, and its label
            // gets a trailing asterisk.
            statusText = daysDescription[userStatusRecord.dayStatus.ordinal] + "*"
        }

         descriptionView.text = "$nameWeekDay, ${statusText}" + if (relativeDay.isNotEmpty()) ", $relativeDay" else ""
    }
}
