/*
 * A holder whose root LinearLayout, for type 0, drops its children and takes in the view of the
 * HeaderViewHolder being bound; other types bind nothing.
 */
package adapter

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

class ContainerViewHolder(rootView: View, private val type: Int) : BaseHolder(rootView)
{
    override fun applyTheme()
    {
        when (type) {
        }
    }
    override fun bind(position: Int, item: Any)
    {
        when (type) {
            // header item: moves the header view into this container
            0 ->
            {
                val holder = item as HeaderViewHolder
                val headerView = holder.getView()
                val parent = headerView.parent

                // A view may have only one parent, so it is detached from its previous container
                // first; addView would throw otherwise.
                if (parent != null) {
                    (parent as ViewGroup).removeView(headerView)
                }
                (root as LinearLayout).run {
                    removeAllViews()
                    addView(headerView)
                }
            }
        }
    }
}
