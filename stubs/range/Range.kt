// Stand-in for androidx.compose.ui.text TextRange packing and AnnotatedString (internal helpers), not the real library.
package range

/**
 * There is no range check here, unlike TextRange, which rejects a negative start or end.
 */
object RangePacker {
    @JvmStatic
    fun pack(start: Int, end: Int): Long = (start.toLong() shl 32) or (end.toLong() and 0xffffffffL)
}

class SelectionRange(@JvmField val packedValue: Long) {
    companion object {
        @JvmStatic
        fun startOf(value: Long) = (value shr 32).toInt()

        @JvmStatic
        fun endOf(value: Long) = (value and 0xffffffffL).toInt()

        @JvmStatic
        fun isReversed(value: Long) = startOf(value) > endOf(value)

        @JvmStatic
        fun describe(value: Long) = "TextRange(" + startOf(value) + ", " + endOf(value) + ")"
    }
}

class TextSnapshot(@JvmField val text: String)
