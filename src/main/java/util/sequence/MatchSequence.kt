/*
 * Holds either a CharSequence with a generator taking text and an Int, or a seed function with a
 * MatchResult step function, and records in mode which pair it got. iterator hands the text form
 * to TextScanIterator and the function form to generateSequence, which yields the seed and then
 * each step result until the first null.
 */
package util.sequence

import scanning.TextScanIterator

private const val MODE_MATCH_RESULT = 0
private const val MODE_CHAR_SEQUENCE = 1

class MatchSequence : Sequence<Any?>
{
    val input: Any
    val generator: Any
    /**
     * input and generator are stored untyped; mode alone decides which casts iterator applies to
     * them.
     */
    val mode: Int

    constructor(input: CharSequence, generator: (CharSequence, Int) -> Any?)
        : this(MODE_CHAR_SEQUENCE, input, generator)

    constructor(input: () -> MatchResult?, generator: (MatchResult) -> MatchResult?)
        : this(MODE_MATCH_RESULT, input, generator)

    private constructor(mode: Int, input: Any, generator: Any)
    {
        this.mode = mode
        this.input = input
        this.generator = generator
    }

    override fun iterator(): Iterator<Any?>
    {
        return when (mode)
        {
            // CharSequence input is scanned by TextScanIterator. Function input goes to
            // the stdlib generateSequence.
            MODE_CHAR_SEQUENCE -> TextScanIterator(this)
            else -> generateSequence(input as () -> MatchResult?, generator as (MatchResult) -> MatchResult?).iterator()
        }
    }
}
