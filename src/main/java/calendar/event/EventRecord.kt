/*
 * Holds one event's data: the region and category it applies to, its date range and recurrence
 * fields, display fields, day moves, status effect, week mode and alarm. equals, hashCode and
 * toString cover exactly these declared fields. They leave out the inherited priority, label and
 * dateRecord, so two records that differ only there are equal and hash alike. Region and WeekMode
 * are small value types used as fields here.
 */
package calendar.event

class EventRecord : PrioritizedRecord() {
    var region = Region()
    @JvmField var category = EventCategory()
    var firstDate = SimpleDate()
    var lastDate = SimpleDate()
    var dayOfYear = 0
    var dayOfMonth = 0
    var dayOfWeek = 0
    var weekOfMonth = 0
    var monthOfYear = 0
    var hidden = false
    @JvmField var reference = ""
    var icon = ""
    /**
     * movedFrom and movedTo default to an all-zero SimpleDate, which DayStatusResolver reads as
     * "not moved".
     */
    var movedFrom: SimpleDate = SimpleDate()
    var movedTo: SimpleDate = SimpleDate()
    /**
     * NO_CHANGE is the default, and DayStatusResolver files such a record into neither the
     * user-status nor the holiday slot.
     */
    var dayStatus: DayStatus = DayStatus.NO_CHANGE
    var weekMode: WeekMode = WeekMode.DEFAULT
    var alarmMillis: Long = 0
    var age: Int? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventRecord) return false

        if (region != other.region) return false
        if (category != other.category) return false
        if (firstDate != other.firstDate) return false
        if (lastDate != other.lastDate) return false
        if (dayOfYear != other.dayOfYear) return false
        if (dayOfMonth != other.dayOfMonth) return false
        if (dayOfWeek != other.dayOfWeek) return false
        if (weekOfMonth != other.weekOfMonth) return false
        if (monthOfYear != other.monthOfYear) return false
        if (hidden != other.hidden) return false
        if (reference != other.reference) return false
        if (icon != other.icon) return false
        // SimpleDate equality compares only timeMillis, so moved dates on the same day at
        // different hours still match.
        if (movedFrom != other.movedFrom) return false
        if (movedTo != other.movedTo) return false
        if (dayStatus != other.dayStatus) return false
        if (weekMode != other.weekMode) return false
        if (alarmMillis != other.alarmMillis) return false
        if (age != other.age) return false

        return true
    }

    /**
     * Mixes the same fields in the same order as equals, each step being res = 31 * res + field
     * hash with Int overflow wrapping, so equal records always hash equal.
     */
    override fun hashCode(): Int {
        var res = region.hashCode()
        res = 31 * res + category.hashCode()
        res = 31 * res + firstDate.hashCode()
        res = 31 * res + lastDate.hashCode()
        res = 31 * res + dayOfYear
        res = 31 * res + dayOfMonth
        res = 31 * res + dayOfWeek
        res = 31 * res + weekOfMonth
        res = 31 * res + monthOfYear
        res = 31 * res + hidden.hashCode()
        res = 31 * res + reference.hashCode()
        res = 31 * res + icon.hashCode()
        res = 31 * res + movedFrom.hashCode()
        res = 31 * res + movedTo.hashCode()
        res = 31 * res + dayStatus.hashCode()
        res = 31 * res + weekMode.hashCode()
        res = 31 * res + alarmMillis.hashCode()
        // A null age contributes 0, the same as any age whose hash is 0.
        res = 31 * res + (age?.hashCode() ?: 0)
        return res
    }

    override fun toString(): String {
        return "EventRecord(region=$region, category=$category, firstDate=$firstDate, lastDate=$lastDate, " +
                "dayOfYear=$dayOfYear, dayOfMonth=$dayOfMonth, dayOfWeek=$dayOfWeek, weekOfMonth=$weekOfMonth, " +
                "monthOfYear=$monthOfYear, hidden=$hidden, reference=$reference, icon=$icon, movedFrom=$movedFrom, " +
                "movedTo=$movedTo, dayStatus=$dayStatus, weekMode=$weekMode, alarmMillis=$alarmMillis, " +
                "age=$age)"
    }
}

/** Region a record applies to (the production calendar is Russia's). */
data class Region(val code: String = "ru")

/** Work-week mode a record applies to. */
enum class WeekMode { DEFAULT, FIVEDAYS, SIXDAYS }
