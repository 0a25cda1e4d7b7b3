/*
 * A shared function object returning an Iterable's iterator; flatMap passes it to
 * FlatteningSequence as iteratorFunction.
 */
package util.sequence

object IterableIteratorFunction : (Iterable<Any?>) -> Iterator<Any?>
{
    override fun invoke(iterable: Iterable<Any?>) : Iterator<Any?> = iterable.iterator()
}
