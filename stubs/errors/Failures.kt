// Stand-in for an unidentified library error helper, not the real library.
package errors

object Failures {
    @JvmStatic
    fun unexpectedElement(iterator: Iterator<*>): Throwable = IllegalStateException("Unexpected element " + iterator.next())
}
