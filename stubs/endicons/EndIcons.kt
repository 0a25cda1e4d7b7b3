// Stand-in for material ClearTextEndIconDelegate / DropdownMenuEndIconDelegate (package-private), not the real library.
package endicons

import android.widget.AutoCompleteTextView

open class ClearTextIconDelegate {
    open fun animateIcon(show: Boolean) {}
}

open class DropdownIconDelegate(@JvmField val autoCompleteView: AutoCompleteTextView) {
    @JvmField var popupShowing = false

    open fun setIconChecked(checked: Boolean) {}
}
