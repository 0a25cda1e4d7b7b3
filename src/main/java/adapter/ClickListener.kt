/*
 * Forwards a click to the owning DayEventHolder's listener with the bound data, as
 * ActionKind.CONTENT when kind is 0 and ActionKind.MENU otherwise; the click is ignored while that
 * listener is null.
 */
package adapter

import android.view.View

class ClickListener(private val owner: DayEventHolder, private val data: Any, private val kind: Int) : View.OnClickListener
{
    override fun onClick(view: View)
    {
        when (kind)
        {
            // 0: the item content was clicked, anything else: its menu
            0 ->
            {
                owner.listener?.onAction(view, ActionKind.CONTENT, data)
            }
            else ->
            {
                owner.listener?.onAction(
                    view, ActionKind.MENU, data)
            }
        }
    }
}
