/*
 * Represents a calendar date with optional hour, minute and sequence, built from a fixed-position
 * text timestamp or from a Calendar. Both filling constructors derive timeMillis and dayOfWeek
 * through one companion Calendar shared by every instance. equals and hashCode go by timeMillis
 * alone, while isSameDay compares the date fields. The no-argument constructor leaves everything
 * zero except dayOfWeek, which stays 2.
 */
package calendar.event

import java.util.Calendar
import utils.CalendarUtils

class SimpleDate  {

    var day: Int = 0
    var month : Int = 0
    var year: Int = 0
    var hour : Int = 0
    var minute: Int = 0
    var sequence: Int = 0
    var timeMillis : Long = 0
    var dayOfWeek = 2

    /**
     * Compares the stored fields directly rather than timeMillis, so it works even on dates whose
     * millis were never computed.
     */
    fun isSameDay(other: SimpleDate): Boolean {
        return year == other.year && month == other.month && day == other.day
    }

    constructor(strDate: String) {
        year=0
        day=0
        month=0
        hour=0
        minute=0
        sequence=0
        // dayOfWeek stays 0 and timeMillis 0 unless a nonzero year is parsed.
        dayOfWeek=0
        // Year from characters 0-3, month 5-6, day 8-9, hour 11-12, minute 14-15; non-digits throw
        // NumberFormatException. timeMillis is the day start, as from a Calendar.
        if (strDate != "" && strDate != "0") {
            // Each part is read only if the string is long enough, so a 16-character string sets
            // hour and minute but keeps sequence 0.
            if (strDate.length >= 10) {
                year = strDate.substring(0, 4).toInt()
                month = strDate.substring(5, 7).toInt()
                day = strDate.substring(8, 10).toInt()
            }
            if (strDate.length >= 16) {
                hour = strDate.substring(11, 13).toInt()
                minute = strDate.substring(14, 16).toInt()
            }
            if (strDate.length >= 19) {
                sequence = strDate.substring(17, 19).toInt()
            }
        }
        if (year != 0) {
            // Stored months are 1-based while Calendar's are 0-based, hence month - 1.
            calendar.set(year, month - 1, day, 0, 0, 0)
            dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
            timeMillis = calendar.timeInMillis
        }
    }

    constructor(date: Calendar) {
        dayOfWeek=2
        date.let {
            this.day = it[Calendar.DAY_OF_MONTH]
            // Converts Calendar's 0-based month to the 1-based form kept here.
            month = it[Calendar.MONTH] + 1
            year = it[Calendar.YEAR]
            hour = 0
            minute = 0
            sequence = 0
        }
        // Copies the fields into the shared calendar instead of reading millis from date, so
        // timeMillis comes out in the shared calendar's setup.
        calendar.set(Calendar.DAY_OF_MONTH, this.day)
        calendar.set(Calendar.MONTH, (month-1))
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        dayOfWeek=calendar.get(Calendar.DAY_OF_WEEK)
        timeMillis = calendar.timeInMillis
    }

    constructor() {
    }

    override fun equals(other: Any?): Boolean {
        val d = other as? SimpleDate ?: return false
        // Equality ignores hour, minute and sequence, since timeMillis is the day start.
        return this.timeMillis == d.timeMillis
    }

    override fun hashCode(): Int {
        return timeMillis.hashCode()
    }

    override fun toString(): String {
        // Formats as day.month.year with day and month padded to two digits and the year unpadded.
        return "${day.toString().padStart(2, '0')}.${month.toString().padStart(2, '0')}.${year}"
    }

    companion object {
        @JvmField
        val calendar: Calendar = CalendarUtils.getCalendar(0, true)
    }
}
