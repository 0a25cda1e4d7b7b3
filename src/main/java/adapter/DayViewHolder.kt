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

    val dayNumber = rootView.findViewById<View>(R.id.viewDayNumber) as TextView
    val descriptionView = rootView.findViewById<View>(R.id.viewDayDescription) as TextView
    val actionButton = rootView.findViewById<View>(R.id.viewActionButton) as ImageButton

    override fun applyTheme() {
        root.run {
            themeGroup(this, R.id.viewHolder)
            findViewById<View>(R.id.eventsView).visibility = View.GONE
            (findViewById<View>(R.id.viewDateFrame) as TextView).background =
                ColorDrawable(theme.colors[1])
            (findViewById<View>(R.id.viewDayBackground) as TextView)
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
            visibility = if (hideButton) View.GONE else View.VISIBLE
            setOnClickListener(ClickHandler(2, this@DayViewHolder, item))
        }

        val currentDate = SimpleDate(CalendarUtils.getCalendar(0, true))
        val date = entry.date
        var nameWeekDay : String
        val eventLength : String
        val dayNumberText : String
        val rest : Int

        dayNumberText = date.day.toString()
        dayNumber.text = dayNumberText

        val table: String

        if (date == currentDate) {
            dayNumber.setTextColor(theme.colors[1])
        }
        else {
            dayNumber.setTextColor(theme.colors[8])
        }
        // Whole days from today, rounded down. A date 36 hours ahead gives floor(1.5) = 1, which
        // is tomorrow. A date 12 hours behind gives floor(-0.5) = -1, which is yesterday.
        rest = (floor((date.timeMillis - currentDate.timeMillis) / (24 * 3600000.0))).toInt()

        eventLength = when {
            rest == -1 -> root.context.getString(R.string.label_yesterday)
            rest == 0 -> root.context.getString(R.string.label_today)
            rest == 1 -> root.context.getString(R.string.label_tomorrow)
            // Days further in the past get no relative label.
            rest < 0 -> ""
            else -> " ${root.context.resources.getQuantityString(R.plurals.plural_days, rest, rest)}"
        }

        // weekday names are cached after the first lookup
        if (AppInfoUtils.weekdays == null) {
            AppInfoUtils.weekdays = DateFormatSymbols(Locale.getDefault()).weekdays
        }
        // The DateFormatSymbols weekdays array leaves index 0 empty and holds names at 1..7,
        // matching Calendar SUNDAY..SATURDAY, so dayOfWeek must use that numbering.
        nameWeekDay = AppInfoUtils.weekdays!![date.dayOfWeek].toString()
        // Capitalizes the first letter using the default locale. The emptiness check prevents an
        // index error on an empty name.
        if (nameWeekDay.isNotEmpty()) {
            val firstChar = nameWeekDay[0]
            nameWeekDay =
                (if (firstChar.isLowerCase()) firstChar.titlecase(Locale.getDefault()) else firstChar.toString()) +
                    nameWeekDay.substring(1)
        }
        val daysDescription = AppClass.instance.resources.getStringArray(R.array.DayStatusValues)
        val ownerRecord = entry.ownerRecord
        if (ownerRecord == null) {
            val fromRecord = entry.statusRecord
            var transfer = if (fromRecord != null) "перенос с ${fromRecord.movedFrom}" else ""
            val toRecord = entry.dayRecord
            // When both transfer records exist, the moved-to note replaces the moved-from note.
            if (toRecord != null) {
                transfer = "перенос на ${toRecord.movedTo}"
            }
            val transferNote = if (transfer != "") " ($transfer)" else transfer
            // Status ordinals below 1 use the description at index 1.
            table = daysDescription[maxOf(1, entry.resolveStatus().ordinal)] + transferNote
        }
        else {
            // A day that has an owner record shows the owner's status marked with "*" and no
            // transfer note.
            table = daysDescription[ownerRecord.dayStatus.ordinal] + "*"
        }

         // The relative day label is appended only when one was produced.
         descriptionView.text = "$nameWeekDay, ${table}" + if (eventLength.isNotEmpty()) ", $eventLength" else ""
    }
}
