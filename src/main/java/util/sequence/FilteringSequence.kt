/*
 * A lazy sequence keeping the elements whose predicate result equals matchValue; SequenceIterator
 * in filtering mode does the work.
 */
package util.sequence

class FilteringSequence<T>(
    val sequence: Sequence<T>,
    val matchValue: Boolean,
    val predicate: (T) -> Boolean,
) : Sequence<T>
{
    override fun iterator(): Iterator<T> = SequenceIterator(this)
}
