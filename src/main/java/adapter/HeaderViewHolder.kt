/*
 * Wraps a single header view in a PrioritizedRecord; ContainerViewHolder takes that view out when
 * binding.
 */
package adapter

import android.view.View

import calendar.event.PrioritizedRecord

class HeaderViewHolder(private val view: View)
    : PrioritizedRecord()
{
    fun getView() = view
}
