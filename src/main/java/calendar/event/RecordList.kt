/*
 * Priority-ordered list that remembers whether it is sorted. Each add or addAll override clears
 * the flag, and findOrDefault sorts lazily only when needed, then binary-searches.
 */
package calendar.event

import java.util.ArrayList
import java.util.Collections

class RecordList : ArrayList<PrioritizedRecord>() {
    /**
     * Starts true because an empty list is already in order.
     */
    var sorted = true
    override fun add(element: PrioritizedRecord): Boolean {
        sorted = false
        return super.add(element)
    }

    override fun add(index: Int, element: PrioritizedRecord) {
        sorted = false
        super.add(index, element)
    }

    override fun addAll(elements: Collection<PrioritizedRecord>): Boolean {
        sorted = false
        return super.addAll(elements)
    }

    /**
     * Returns a record whose priority equals the given one, else fallback; with duplicate
     * priorities binarySearch may return any of them.
     */
    fun findOrDefault(priority: Int, fallback: PrioritizedRecord): PrioritizedRecord {
        if (!sorted) {
            Collections.sort(this)
            sorted = true
        }
        val index = Collections.binarySearch<PrioritizedRecord>(
            this,
            PrioritizedRecord(0).also {
                it.label = ""
                it.priority = priority
            })
        return if (index >= 0) {
            get(index)
        } else fallback
    }

    override fun addAll(index: Int, elements: Collection<PrioritizedRecord>): Boolean {
        sorted = false
        return super.addAll(index, elements)
    }

}
