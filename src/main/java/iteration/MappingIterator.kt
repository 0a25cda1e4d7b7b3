/*
 * Maps lazily: nothing is transformed until next runs, and each call transforms exactly one source
 * element.
 */
package iteration

import util.sequence.MappingSequence

/** Iterator of a MappingSequence: each source element passes through the sequence's transformer. */
class MappingIterator<T, R>(private val source: MappingSequence<T, R>) : Iterator<R> {
    private val iterator = source.sequence.iterator()

    override fun next(): R = source.transformer(iterator.next())

    override fun hasNext(): Boolean = iterator.hasNext()
}
