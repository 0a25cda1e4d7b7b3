/*
 * Declares the one callback through which list rows report a tap, its kind and the row's item.
 */
package adapter

import android.view.View

/** What part of a list row was used. */
enum class ActionKind { ADD, MENU, CONTENT }

/** Receives taps on the rows of the event list. */
interface ActionListener {
    fun onAction(view: View?, action: ActionKind?, target: Any)
}
