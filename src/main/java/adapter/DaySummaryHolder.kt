/*
 * Builds the summary row for a whole CategoryDataSource: a month-and-year title, an add button and
 * a collapsible details panel with day counts and working-hour figures. The details layout is
 * inflated once in init and attached under detailsContainer. The expanded flag decides, through
 * updateVisibility, which of the two arrow icons and whether the panel are shown. applyTheme
 * restyles the panels and icons and resyncs visibility; bind recomputes all counts and text from
 * the source on every call.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.calendar.ui.ClickHandler
import calendar.event.CategoryDataSource
import calendar.event.CategoryType
import calendar.event.DayStatus
import calendar.event.DayStatusResolver
import calendar.view.RepeatCalculator
import info.AppInfoUtils
import text.DelimitedText
import ru.QuareRen.android.JustCalendar.R

class DaySummaryHolder(
    view: View,
    inflater: LayoutInflater,
    val hideAddButton: Boolean
) : BaseHolder(view) {

    var expanded = false

    val summaryText: TextView = view.findViewById(R.id.summaryText)
    val addButton: ImageButton = view.findViewById(R.id.addButton)
    val collapseIcon: ImageView = view.findViewById(R.id.collapseIcon)
    val expandIcon: ImageView = view.findViewById(R.id.expandIcon)

    val detailsView: View

    init {
        // Inflated without a parent, then added to detailsContainer by hand; detailsView keeps it
        // for text updates and visibility.
        val details: View = inflater.inflate(R.layout.day_summary_details, null)

        detailsView = details
        view.findViewById<LinearLayout>(R.id.detailsContainer).addView(details)
        // The whole summary area gets a click handler built with this holder.
        view.findViewById<View>(R.id.daySummary).setOnClickListener(app.ui.actions.ClickHandler(18, this))
    }

    override fun applyTheme() {
        themeGroup(root, R.id.daySummary)
        themeGroup(root, R.id.summaryPanel)
        addButton.isFocusable = false
        addButton.setBackground(theme.buildTextButton())
        collapseIcon.setBackground(null)
        collapseIcon.setImageResource(R.drawable.ic_expand)
        expandIcon.setBackground(null)
        expandIcon.setImageResource(R.drawable.ic_collapse)
        // Resync after styling so icons and panel match expanded.
        updateVisibility()
    }

    override fun bind(position: Int, item: Any) {
        val items = item as CategoryDataSource
        var summary = "-"

        // An empty source keeps the title as a dash.
        if (items.size > 0) {
            val monthsLabels = AppInfoUtils.getMonthNames()
            val d = items.get(0) as DayStatusResolver
            val m = d.date.month
            val y = d.date.year
            // Month is 1-based while the names list is 0-based: month 3 reads monthsLabels[2]. The
            // first item sets month and year and must be a DayStatusResolver.
            summary = monthsLabels[m - 1] + ", " + y
        }

        summaryText.text = summary
        // The adapter passes its showExtras flag here, so true hides the button.
        addButton.visibility = if (hideAddButton) View.GONE else View.VISIBLE
        addButton.setOnClickListener(ClickHandler(3, this, item))

        val workStatus = DayStatus.WORKDAY
        val shortStatus = DayStatus.SHORTDAY

        // Short days also count as work days; weekends and holidays make up the free count.
        val nWorkDays = items.countStatus(
            setOf(workStatus, shortStatus)
        )
        val nFreeDays = items.countStatus(
            setOf(DayStatus.WEEKEND, DayStatus.HOLIDAY)
        )
        val nShortDays = items.countStatus(setOf(shortStatus))
        val nBirthdays = items.countCategory(CategoryType.BIRTHDAY)
        val nNotes = items.countCategory(CategoryType.NOTE)

        // Hour figures for the 40, 36 and 24 norms all come from the same work and short day
        // counts.
        val nHoursWorkDays40 = RepeatCalculator.calculateDeviation(40, nWorkDays, nShortDays)
        val nHoursWorkDays36 = RepeatCalculator.calculateDeviation(36, nWorkDays, nShortDays)
        val nHoursWorkDays24 = RepeatCalculator.calculateDeviation(24, nWorkDays, nShortDays)
        val nTotalDays = items.totalDays()

        var nShortDaysText = ""
        // The short-day line appears only when there is at least one short day.
        if (nShortDays > 0) {
            nShortDaysText =
                DelimitedText.join(nShortDays, "\n                   Из них сокращённых:  ", " ")
        }
        var totalStr: String? = "\n                Всего дней: "
        var workStr: String? = "\n                Рабочих дней: "
        var shortStr: String? = " "
        var freeStr: String? = "\n                Выходных дней: "
        var hours40Str: String? = "\n                Рабочих часов 40: "
        var hours36Str: String? = "\n                Рабочих часов 36: "
        var hours24Str: String? = "\n                Рабочих часов 24: "
        var childrenStr: String? = "\n            "

        // trimIndent strips the common leading indent of the built block; birthday and note lines
        // are added only for positive counts.
        val details = DelimitedText.combine(
            DelimitedText.build(
                totalStr, nTotalDays,
                workStr, nWorkDays,
                shortStr
            ).append(nShortDaysText)
                .append(freeStr).append(nFreeDays)
                .append(hours40Str).append(nHoursWorkDays40)
                .append(hours36Str).append(nHoursWorkDays36)
                .append(hours24Str).append(nHoursWorkDays24)
                .append(childrenStr)
                .toString().trimIndent(),
            if (nBirthdays > 0) DelimitedText.withCount(nBirthdays, "\nДней рождений: ") else "",
            if (nNotes > 0) DelimitedText.withCount(nNotes, "\nЗаметок: ") else ""
        )
        detailsView.findViewById<TextView>(R.id.detailsText).text = details
    }

    /**
     * Call after changing expanded: the collapse icon shows when folded, the expand icon and the
     * details panel when expanded.
     */
    fun updateVisibility() {
        collapseIcon.visibility = if (!expanded) View.VISIBLE else View.GONE
        expandIcon.visibility = if (expanded) View.VISIBLE else View.GONE
        detailsView.visibility = expandIcon.visibility
    }
}
