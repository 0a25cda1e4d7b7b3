// Stand-in for androidx.compose.ui EditingBuffer's text store (PartialGapBuffer), not the real library.
package text

class CommandText(private val value: StringBuilder) {
    fun length() = value.length

    override fun toString() = value.toString()
}
