/*
 * Drives both filtering and flattening sequences with a one-step lookahead tracked in state. In
 * filtering mode, advanceFiltered pulls source elements until one's predicate result equals
 * matchValue and buffers it in nextItem. In flattening mode, nextItem instead holds the nested
 * iterator being drained, and advanceFlattened moves on to the next source element whose nested
 * iterator is non-empty. hasNext only buffers, next consumes, and once DONE is reached both modes
 * stay done.
 */
package util.sequence

private const val STATE_NOT_BUFFERED = 0
private const val STATE_READY = 1
private const val STATE_DONE = 2

private const val MODE_FILTERING = 0
private const val MODE_FLATTENING = 1

// Iterator shared by FilteringSequence and FlatteningSequence; the mode selects which one it serves.
class SequenceIterator<T> private constructor(
    private val mode: Int,
    private val source: Any,
    private val iterator: Iterator<*>
) : Iterator<T>
{

    private var state: Int

    /**
     * Filtering mode: the buffered element, valid while READY. Flattening mode: the current nested
     * iterator, kept across calls.
     */
    private var nextItem: Any? = null

    constructor(source: FilteringSequence<T>) : this(MODE_FILTERING, source, source.sequence.iterator())

    constructor(source: FlatteningSequence<*, *, T>) : this(MODE_FLATTENING, source, source.sequence.iterator())

    init { state = STATE_NOT_BUFFERED }

    override fun hasNext(): Boolean
    {
        when (mode)
        {
            MODE_FILTERING ->
            {
                if (state == STATE_NOT_BUFFERED)
                    advanceFiltered()
                return state == STATE_READY
            }
            else ->
            {
                when (state)
                {
                    STATE_READY -> return true
                    STATE_DONE -> return false
                    else -> return advanceFlattened()
                }
            }
        }
    }

    override fun next(): T
    {
        when (mode)
        {
            MODE_FILTERING ->
            {
                if (state == STATE_NOT_BUFFERED)
                    advanceFiltered()
                if (state == STATE_DONE) {
                    throw NoSuchElementException()
                }
                @Suppress("UNCHECKED_CAST")
                val result = nextItem as T
                // Readiness is tracked by state rather than nextItem because a buffered element
                // may itself be null; resetting state makes the next call pull a fresh element.
                nextItem = null
                state = STATE_NOT_BUFFERED
                return result
            }
            else ->
            {
                if (state == STATE_DONE) {
                    throw NoSuchElementException()
                }
                if (state == STATE_NOT_BUFFERED && !advanceFlattened()) {
                    throw NoSuchElementException()
                }
                // The nested iterator stays in nextItem, and NOT_BUFFERED only makes the next call
                // ask it again. Example: source [a, b] mapped to [1, 2] and [] yields 1 and 2,
                // then b's empty iterator is skipped and iteration ends.
                state = STATE_NOT_BUFFERED
                @Suppress("UNCHECKED_CAST")
                return (nextItem as Iterator<T>).next()
            }
        }
    }

    private fun advanceFiltered()
    {
        while (iterator.hasNext())
        {
            val item = iterator.next()
            @Suppress("UNCHECKED_CAST")
            val sourceFiltered = source as FilteringSequence<Any?>

            if (sourceFiltered.predicate(item) == sourceFiltered.matchValue)
            {
                nextItem = item
                state = STATE_READY
                return
            }
        }
        state = STATE_DONE
    }

    private fun advanceFlattened(): Boolean
    {
        // The current nested iterator is tried first; it is null before the first element and
        // after DONE.
        var nestedItemIterator = nextItem as Iterator<*>?

        if (nestedItemIterator?.hasNext() == true)
        {
            state = STATE_READY
            return true
        }

        while (iterator.hasNext())
        {
            val element = iterator.next()
            @Suppress("UNCHECKED_CAST")
            val sourceFlattened = source as FlatteningSequence<Any?, Any?, T>

            // Empty nested iterators are skipped, so READY always means a nested item is really
            // available.
            nestedItemIterator = sourceFlattened.iteratorFunction(sourceFlattened.transformer(element))

            if (nestedItemIterator.hasNext())
            {
                this.nextItem = nestedItemIterator
                state = STATE_READY
                return true
            }
        }

        state = STATE_DONE
        nextItem = null
        return false
    }
}
