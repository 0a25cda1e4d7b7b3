/*
 * A lazy sequence that maps each element with transformer, turns the result into an iterator with
 * iteratorFunction and yields the nested items in order.
 */
package util.sequence

class FlatteningSequence<T, R, E>(
    val sequence: Sequence<T>,
    val transformer: (T) -> R,
    val iteratorFunction: (R) -> Iterator<E>
) : Sequence<E>
{
    override fun iterator(): Iterator<E> = SequenceIterator(this)
}
