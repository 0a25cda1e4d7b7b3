/*
 * Dialog button listener: built with no argument, it cancels the dialog on click; built with a
 * DatePickedListener, it does nothing and ignores the owner.
 */
package app.calendar.ui

import android.content.DialogInterface

class DialogCancelListener : DialogInterface.OnClickListener {
    val mode: Int

    constructor() {
        mode = 0
    }

    // this listener leaves the dialog as it is
    constructor(owner: DatePickedListener) {
        mode = 1
    }

    @Suppress("OverridingDeprecatedMember", "DEPRECATION")
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (mode) {
            0 -> dialog!!.cancel()
            else -> {
            }
        }
    }
}
