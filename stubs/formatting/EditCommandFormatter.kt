// Stand-in for androidx.compose.ui EditProcessor's command formatter (error message lines), not the real library.
package formatting

class EditCommandFormatter(@JvmField val kind: Int, @JvmField val failed: Any?, @JvmField val owner: Any?) : (Any?) -> CharSequence {
    override fun invoke(command: Any?): CharSequence = (if (failed === command) " > " else "   ") + command
}
