/*
 * Base for every row holder in the calendar list: keeps the root view, a click listener and the
 * palette the row was last styled with.
 */
package adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import theme.ThemeManager
import theme.ThemePalette

abstract class BaseHolder(val root: View) : RecyclerView.ViewHolder(root) {
    var listener: ActionListener? = null
    abstract fun bind(position: Int, item: Any)
    var theme: ThemePalette = ThemeManager.getCurrentTheme()
    abstract fun applyTheme()

    fun themeGroup(view: View, id: Int) {
        // The id must name a ViewGroup inside view, or the cast fails.
        val v = view.findViewById<View>(id) as ViewGroup
        ThemeManager.applyThemeToViews(v, theme)
        val b = theme.buildButtonColors()
        v.setBackground(b)
    }
}
