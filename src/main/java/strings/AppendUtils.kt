/*
 * Appends one element of any type to a text buffer, using the most direct append overload.
 */
package strings

object AppendUtils {
    /** Appends element to buffer: through transform if given, else as text. */
    @JvmStatic
    fun <T> appendElement(buffer: Appendable, element: T, transform: ((T) -> CharSequence)?) {
        when {
            transform != null -> buffer.append(transform(element))
            // A null element also matches here, and is written as the text null.
            element is CharSequence? -> buffer.append(element)
            element is Char -> buffer.append(element)
            else -> buffer.append(element.toString())
        }
    }
}
