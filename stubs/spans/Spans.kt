// Stand-in for androidx.emoji2 internals (EmojiProcessor span callback, TypefaceEmojiRasterizer state, UnprecedentedSpannable), not the real library.
package spans

import android.text.Spannable

interface SpanProvider {
    val spannable: Any?

    fun applySpan(text: CharSequence, start: Int, end: Int, flags: SpanFlags): Boolean
}

class SpanFlags(@JvmField var state: Int)

class SpanWrapper(@JvmField val flags: SpanFlags)

class SpannableHolder(@JvmField val text: Spannable) {
    fun setSpan(what: Any, start: Int, end: Int, flags: Int) = text.setSpan(what, start, end, flags)
}
