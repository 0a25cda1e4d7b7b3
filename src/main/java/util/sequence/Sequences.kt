/*
 * Helpers that build this package's lazy sequences and consume sequences into strings, lists and
 * sets. filter, flatMap, map and mapNotNull only wrap their input, so no element is read before
 * iteration, while joinTo, toList and toSet each walk the sequence once.
 */
package util.sequence

import strings.AppendUtils

// The returned sequence wraps the iterator and can be iterated only once.
public fun <T> Iterator<T>.asSequence(): Sequence<T> {
    return Sequence { this }.constrainOnce()
}

public fun drop(sequence: Sequence<Any?>, count: Int): Sequence<Any?> {
    require(count >= 0) { "Requested element count $count is less than zero." }
    if (count == 0) return sequence
    // A drop-take sequence handles the count itself instead of being wrapped again.
    return sequence.drop(count)
}

inline fun <T> filter(s: Sequence<T>, noinline predicate: (T) -> Boolean)
    = FilteringSequence(s, true, predicate)

fun flatMap(sequence: Sequence<Any?>, transformer: (Any?) -> Iterable<Any?>)
    = FlatteningSequence(sequence, transformer, IterableIteratorFunction)

/**
 * The separator is appended before each element after the first, even before the element that
 * breaks the loop: [a, b, c] with limit 2 gives count 3 at the break, so the result is "a, b, ..."
 * with the separator ahead of truncated.
 */
inline fun <A : Appendable> Sequence<*>.joinTo(
    buffer: A, separator: CharSequence = ", ", prefix: CharSequence = "", postfix: CharSequence = "",
    limit: Int = -1, truncated: CharSequence = "...", noinline transform: ((Any?) -> CharSequence)? = null
) : A {
    buffer.append(prefix)
    var count = 0
    for (element in this) {
        if (++count > 1) buffer.append(separator)
        if (limit < 0 || count <= limit) {
            AppendUtils.appendElement(buffer, element, transform)
        }
        else break
    }
    if (limit >= 0 && count > limit) buffer.append(truncated)
    buffer.append(postfix)
    return buffer
}
public fun Sequence<*>.joinToString(
    separator: CharSequence = ", ",
    prefix: CharSequence = "",
    postfix: CharSequence = "",
    limit: Int = -1,
    truncated: CharSequence = "...",
    transform: ((Any?) -> CharSequence)? = null): String
= joinTo(StringBuilder(), separator, prefix, postfix, limit, truncated, transform).toString()

inline fun <T, R> map(sequence: Sequence<T>, noinline transform: (T) -> R) : MappingSequence<T, R>
    = MappingSequence(sequence, transform)

// keeps only the mapped values that are not null
fun <T : Any, R> mapNotNull(sequence: Sequence<T>, transform: (T) -> R?)
    = FilteringSequence(MappingSequence(sequence, transform), false) { it == null }

public fun <T> Sequence<T>.toList(): List<T> {
    val iterator = iterator()
    // Empty and one-element sequences return emptyList or listOf without building an ArrayList.
    if (!iterator.hasNext()) return emptyList()
    val first = iterator.next()
    if (!iterator.hasNext()) return listOf(first)
    val list = ArrayList<T>()
    list.add(first)
    while (iterator.hasNext()) {
        list.add(iterator.next())
    }
    return list
}

public fun <T> Sequence<T>.toSet(): Set<T> {
    val iterator = iterator()
    if (!iterator.hasNext()) return emptySet()
    val first = iterator.next()
    if (!iterator.hasNext()) return setOf(first)
    // LinkedHashSet drops duplicates but keeps the order in which elements first appear.
    val set = LinkedHashSet<T>()
    set.add(first)
    while (iterator.hasNext()) {
        set.add(iterator.next())
    }
    return set
}
