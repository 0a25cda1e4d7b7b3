/*
 * Turns a MonthGrid into a list holding one DayStatusResolver per day, in the grid's day order.
 * Each resolver gets EventRecords for that day's holidays, birthdays and notes, plus a transfer
 * record and a manual-status record when they apply. Holidays and the transfer carry the day's
 * official status, birthdays and notes carry NO_CHANGE, and the manual record carries the user's
 * status. The counting methods then read statuses and categories back over the whole list.
 */
package calendar.event

import app.calendar.db.DayInfo
import app.calendar.db.MonthGrid
import calendar.view.EventType
import ru.QuareRen.android.JustCalendar.data.DateRecord

/**
 * The event list of a period: one DayStatusResolver per day.
 */
class CategoryDataSource() : ArrayList<DayStatusResolver>() {

    /** One resolver per day of the grid, holding the day's holidays, birthdays, notes, transfer and user status. */
    constructor(grid: MonthGrid) : this() {
        for (day in grid.days) {
            val resolver = DayStatusResolver(SimpleDate(day.date))
            resolver.parent = day
            val official = DayStatus.ofCode(day.status)
            for (r in day.events) resolver.addRecord(record(r, CategoryType.HOLIDAY, official))
            for (r in day.tasks) resolver.addRecord(record(r, CategoryType.BIRTHDAY, DayStatus.NO_CHANGE).also {
                // The age is the grid day's year minus the birth year: day year Y with birthYear Y
                // - 30 gives 30. A birthYear of 0 or less leaves age unset.
                if (r.birthYear > 0) it.age = day.date.get(java.util.Calendar.YEAR) - r.birthYear
            })
            for (r in day.notes) resolver.addRecord(record(r, CategoryType.NOTE, DayStatus.NO_CHANGE))
            if (day.movedFrom != null || day.movedTo != null) {
                val transfer = record(DateRecord(0, EventType.holiday, day.date), CategoryType.HOLIDAY, official)
                // A day moved from another date is labelled a transfer. A day moved elsewhere is
                // labelled a work day only when its official code is 2 or 3, and otherwise gets an
                // empty label. Only one of movedFrom and movedTo is stored, and movedFrom wins
                // when both are set.
                transfer.label = if (day.movedFrom != null) "Перенос выходного дня" else if (day.status in 2..3) "Рабочий день" else ""
                if (day.movedFrom != null) transfer.movedFrom = SimpleDate(day.movedFrom!!)
                else transfer.movedTo = SimpleDate(day.movedTo!!)
                resolver.addRecord(transfer)
            }
            // Codes 0 and 1 (none and default) add no record, so only a real manual status shows
            // up in the list.
            if (day.userStatus > 1) {
                val status = record(DateRecord(0, EventType.holiday, day.date), CategoryType.STATUS, DayStatus.ofCode(day.userStatus))
                status.label = "Статус дня задан вручную"
                resolver.addRecord(status)
            }
            add(resolver)
        }
    }

    /**
     * Builds a one-day record (first and last date equal) from a DateRecord. A null title or icon
     * path becomes "", and only birthdays keep the contact id as their reference.
     */
    private fun record(r: DateRecord, type: CategoryType, status: DayStatus): EventRecord {
        val e = EventRecord()
        e.category = EventCategory(type)
        e.dateRecord = r
        e.label = r.title ?: ""
        e.priority = status.priority
        e.dayStatus = status
        e.firstDate = SimpleDate(r.date)
        e.lastDate = e.firstDate
        e.icon = r.iconPath ?: ""
        e.alarmMillis = r.alarmMs
        e.reference = if (type == CategoryType.BIRTHDAY) r.contactId.toString() else ""
        return e
    }

    /** Days whose status (the list's own, else the day's type) is in statuses. */
    fun countStatus(statuses: Set<DayStatus>): Int = count {
        val s = it.resolveStatus()
        // A day whose records give NO_CHANGE falls back to its grid day's bgType, and a day
        // without a parent falls back to code 0, which is also NO_CHANGE. With statuses {WEEKEND},
        // a day with no records and bgType 5 counts.
        statuses.contains(if (s != DayStatus.NO_CHANGE) s else DayStatus.ofCode(it.parent?.bgType ?: 0))
    }

    /** Records of the category over all days. */
    fun countCategory(type: CategoryType): Int =
        sumOf { d -> d.records.count { it is EventRecord && it.category.type == type } }

    fun totalDays(): Int = size
}
