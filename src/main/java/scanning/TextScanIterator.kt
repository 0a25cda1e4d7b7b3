/*
 * Splits the input lazily. hasNext and next call calcNext at most once per item and cache the
 * range and the state between them. A zero-length match moves the search one place forward so the
 * same spot is not matched forever. After the last match, the rest of the input is yielded once
 * and the search index is set to -1, which ends the iteration.
 */
package scanning

import util.sequence.MatchSequence

/**
 * Iterator of a MatchSequence over a CharSequence: yields the index ranges between the delimiters
 * the generator finds ((input, from) -> Pair(index, length) or null), then the rest of the input.
 */
class TextScanIterator(source: MatchSequence) : Iterator<IntRange> {
    private val input = source.input as CharSequence
    @Suppress("UNCHECKED_CAST")
    private val getNextMatch = source.generator as (CharSequence, Int) -> Pair<Int, Int>?
    private var nextState = -1 // -1 unknown, 0 done, 1 ready
    private var currentStartIndex = 0
    private var nextSearchIndex = 0
    private var nextItem: IntRange? = null

    private fun calcNext() {
        if (nextSearchIndex < 0) {
            nextState = 0
            nextItem = null
            return
        }
        // A search index past the end counts as no match; at exactly input.length the generator is
        // still asked, which allows an empty match at the end.
        val match = if (nextSearchIndex > input.length) null else getNextMatch(input, nextSearchIndex)
        if (match == null) {
            // This range is empty, for example 5..4 on a five-character input, when the last
            // delimiter ends the input.
            nextItem = currentStartIndex..input.lastIndex
            nextSearchIndex = -1
        } else {
            val (index, length) = match
            // For input "a,b" and a match (1, 1), this yields 0..0; the start moves to 2, and once
            // no match is left the rest gives 2..2.
            nextItem = currentStartIndex until index
            currentStartIndex = index + length
            // For a match at 3 with length 0, the start stays at 3 and the next search begins at
            // 4.
            nextSearchIndex = currentStartIndex + if (length == 0) 1 else 0
        }
        nextState = 1
    }

    override fun next(): IntRange {
        if (nextState == -1) calcNext()
        if (nextState == 0) throw NoSuchElementException()
        val result = nextItem as IntRange
        nextItem = null
        nextState = -1
        return result
    }

    override fun hasNext(): Boolean {
        if (nextState == -1) calcNext()
        return nextState == 1
    }
}
