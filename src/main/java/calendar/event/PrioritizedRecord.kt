/*
 * Base record ordered by priority, highest first, so sorting puts larger priorities ahead; label
 * and dateRecord only ride along.
 */
package calendar.event

open class PrioritizedRecord() : Comparable<PrioritizedRecord> {
    constructor(priority: Int) : this() {
        this.priority = priority
    }

    // higher priority sorts first
    override fun compareTo(other: PrioritizedRecord): Int {
        return other.priority - this.priority
    }

    @JvmField var dateRecord: ru.QuareRen.android.JustCalendar.data.DateRecord? = null
    var priority = 0
    @JvmField var label = ""
}
