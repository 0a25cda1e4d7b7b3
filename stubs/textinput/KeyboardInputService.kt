// Stand-in for androidx.compose.ui TextInputServiceAndroid internals (no public API), not the real library.
package textinput

import android.view.View

enum class InputCommand { StartInput, StopInput, ShowKeyboard, HideKeyboard }

class KeyboardInputService(@JvmField val view: View, @JvmField val inputSession: Session) {
    class Session(@JvmField val inputMethodManager: Any?, @JvmField val view: Any?, @JvmField val keyboardController: Any?)

    class CommandQueue {
        @JvmField var content = arrayOfNulls<InputCommand>(16)
        @JvmField var size = 0

        fun clear() {
            content.fill(null)
            size = 0
        }
    }

    @JvmField var pendingRunnable: Runnable? = null
    @JvmField val commandQueue = CommandQueue()
}
