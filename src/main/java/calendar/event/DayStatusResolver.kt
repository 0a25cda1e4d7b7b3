/*
 * Collects the event records that fall on one date and decides that day's status from them.
 * addRecord keeps every record in records and also files it into at most one slot: moved-from,
 * moved-to, or, for records that change the status, the user-status or the highest-priority
 * holiday slot. resolveStatus then reads the slots in a fixed order and, if none is filled, falls
 * back to the parent day's type code.
 */
package calendar.event

import app.calendar.db.DayInfo

class DayStatusResolver(val date: SimpleDate) {
    @JvmField var parent: DayInfo? = null
    val records = RecordList()
    var holidayRecord: EventRecord? = null
    var movedFromRecord: EventRecord? = null
    var movedToRecord: EventRecord? = null
    var userStatusRecord: EventRecord? = null

    fun addRecord(record: EventRecord) {
        records.add(record)
        // A moved date counts as set when any of its parts is nonzero, so a record with both moved
        // dates set fills only movedFromRecord.
        if(record.movedFrom.year!=0 || record.movedFrom.month!=0 || record.movedFrom.day!=0)
            movedFromRecord = record
        else if(record.movedTo.year!=0 || record.movedTo.month!=0 || record.movedTo.day!=0)
            movedToRecord = record
        else if(record.dayStatus != DayStatus.NO_CHANGE){
            // A later STATUS record simply overwrites an earlier one.
            if(record.category.type==CategoryType.STATUS)
                userStatusRecord = record
            // A holiday replaces the kept one only with strictly higher priority, so on a tie the
            // first added wins.
            if(record.category.type==CategoryType.HOLIDAY &&
                    (holidayRecord==null || holidayRecord!!.dayStatus.priority < record.dayStatus.priority))
                holidayRecord = record
        }
    }

    fun resolveStatus() : DayStatus{
        if(userStatusRecord!=null)
            return userStatusRecord!!.dayStatus
        if(movedFromRecord!=null)
            return movedFromRecord!!.dayStatus
        if(movedToRecord!=null)
            return movedToRecord!!.dayStatus
        if(holidayRecord!=null)
            return holidayRecord!!.dayStatus
        // A day without such records has its own type: a plain Saturday is a day off, a short day short.
        return DayStatus.ofCode(parent?.bgType ?: 0)
    }
}
