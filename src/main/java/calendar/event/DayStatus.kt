/*
 * Maps day type codes to statuses, each with a priority. HOLIDAY (4) outranks WEEKEND (3) even
 * though it comes first, so code order and priority order differ.
 */
package calendar.event

/**
 * Status of a day; code = ordinal + 1 (1 default, 2 work day, 3 shortened, 4 holiday, 5 day off).
 * A higher priority wins among the holiday records of one day.
 */
enum class DayStatus(val priority: Int) {
    NO_CHANGE(0),
    WORKDAY(1),
    SHORTDAY(2),
    HOLIDAY(4),
    WEEKEND(3);

    companion object {
        /** The status of a day type code (0 and unknown codes give NO_CHANGE). */
        @JvmStatic
        fun ofCode(code: Int): DayStatus = if (code in 1..5) values()[code - 1] else NO_CHANGE
    }
}
