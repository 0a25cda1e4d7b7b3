// Stand-in for androidx.compose.ui text input internals (EditingBuffer, EditCommand, TextFieldValue as EditProcessor uses them), not the real library.
package editing

import range.TextSnapshot
import text.CommandText

class EditBuffer(@JvmField val text: CommandText) {
    @JvmField var selectionStart = 0
    @JvmField var selectionEnd = 0
    private var composition: Any? = null

    fun composition(): Any? = composition
}

interface EditCommandBase {
    fun applyTo(buffer: EditBuffer)
}

class EditState(@JvmField val text: TextSnapshot, @JvmField val selection: Long, @JvmField val composition: Any?)
