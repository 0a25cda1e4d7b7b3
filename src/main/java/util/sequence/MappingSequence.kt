/*
 * A lazy sequence applying transformer to each element of sequence, iterated by a MappingIterator
 * built over this sequence.
 */
package util.sequence

import iteration.MappingIterator

class MappingSequence<T, R>(
    val sequence: Sequence<T>,
    val transformer: (T) -> R) : Sequence<R>
{
    override fun iterator(): Iterator<R> = MappingIterator(this)
}
