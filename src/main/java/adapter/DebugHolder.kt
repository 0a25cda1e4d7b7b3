/*
 * Row holder that labels itself with its adapter position and the simple class name of its item,
 * with no theming.
 */
package adapter

import android.view.View
import android.widget.TextView
import ru.QuareRen.android.JustCalendar.R

class DebugHolder(view: View) : BaseHolder(view) {
    val label: TextView = view.findViewById(R.id.debugLabel)

    override fun bind(position: Int, item: Any) {
        var text = "A: "
        text += position
        text += " B: "
        val cls = item.javaClass
        text += cls.simpleName
        label.text = text
    }

    override fun applyTheme() {
    }
}
