package calendar.event

open class PrioritizedRecord() : Comparable<PrioritizedRecord> {
    constructor(priority: Int) : this() {

    }

    // higher priority sorts first
    override fun compareTo(other: PrioritizedRecord): Int {
        // Priority 5 against 2 returns -3, placing 5 first.
        return other.priority - this.priority
    }

    var status: app.calendar.db.EventRecord? = null
    var priority = 0
    var label = ""
}
