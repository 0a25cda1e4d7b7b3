/*
 * Gives the two shape variants, IntegerShape and NumberShape, one base that compares them
 * structurally, caches a hash and writes JSON. isEquivalent walks both contents field by field and
 * evaluates each side's expressions with that side's own resolver, so shapes resolved against
 * different variables can still match. getInner lets the comparison read the other shape's content
 * without knowing its subtype. hash combines the concrete class with the content hash and stores
 * the result in hashCache. writeToJSON hands the whole object to the built-in shape serializer.
 */
package app.model

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.ExpressionResolver
import com.yandex.div.serialization.getBuiltInParserComponent
import com.yandex.div.serialization.getBuiltInParsingContext

import org.json.JSONObject

abstract class ShapeBase : JSONSerializable, Hashable {
    /**
     * Null until hash first runs. After that the stored value is returned as is, so it reflects
     * the content as it was at that first call.
     */
    var hashCache: Int? = null

    /**
     * Returns true only when both shapes are the same variant and every compared field matches. A
     * null other gives false at once, and an IntegerShape against a NumberShape gives false
     * because the content cast fails.
     */
    fun isEquivalent(other: ShapeBase?, resolver: ExpressionResolver, otherResolver: ExpressionResolver): Boolean {
        if (other == null) {
            return false
        }
        if (this is IntegerShape) {
            // The safe cast yields null when other is the other variant, and that null becomes
            // false just below.
            val otherContent = other.getInner() as? IntegerShapeContent
            val content = this.content
            if (otherContent == null) {
                return false
            }
            val list = otherContent.startEntries
            val list2 = content.startEntries
            // Two entry lists match when both are null, or when both are present with the same
            // size and each pair at the same index is equivalent. For example, [a, b] against [a]
            // fails on size before any entry is compared.
            if (list2 != null) {
                if (list == null || list2.size != list.size) {
                    return false
                }

                for ((index, entry) in list2.withIndex()) {
                    val otherEntry = list[index]
                    if (!entry.isEquivalent(otherEntry, resolver, otherResolver)) {
                        return false
                    }
                }
            } else if (list != null) {
                return false
            }

            // Both lengths go through toLong, so each side is compared in the same Long form.
            if (content.primaryMode.evaluate(resolver) != otherContent.primaryMode.evaluate(otherResolver) || content.primaryLength.evaluate(resolver).toLong() != otherContent.primaryLength.evaluate(otherResolver).toLong()) {
                return false
            }

            val list3 = otherContent.endEntries
            val list4 = content.endEntries
            if (list4 != null) {
                if (list3 == null || list4.size != list3.size) {
                    return false
                }

                for ((index, entry) in list4.withIndex()) {
                    val otherEntry = list3[index]
                    if (!entry.isEquivalent(otherEntry, resolver, otherResolver)) {
                        return false
                    }
                }
            } else if (list3 != null) {
                return false
            }

            // This branch compares the target as Int, while the number branch compares it as
            // Double. The settings are compared recursively with both resolvers.
            if (content.targetValue.evaluate(resolver).toInt() != otherContent.targetValue.evaluate(otherResolver).toInt() || content.identifier != otherContent.identifier || content.secondaryMode.evaluate(resolver) != otherContent.secondaryMode.evaluate(otherResolver) || !content.settings.isEquivalent(
                    otherContent.settings,
                    resolver,
                    otherResolver
                ) || content.secondaryLength.evaluate(resolver).toLong() != otherContent.secondaryLength.evaluate(otherResolver).toLong()
            ) {
                return false
            }

            // initialValue is optional. Two absent values count as equal, but one absent and one
            // present makes the shapes differ.
            val value = content.initialValue?.evaluate(resolver)
            val value2 = otherContent.initialValue?.evaluate(otherResolver)
            if (value != value2 || content.name != otherContent.name) {
                return false
            }
        } else {
            // A subclass other than the two known variants is not handled and raises
            // NoWhenBranchMatchedException.
            if (this !is NumberShape) {
                throw NoWhenBranchMatchedException()
            }
            val otherContent = other.getInner() as? NumberShapeContent
            val content = this.content
            if (otherContent == null) {
                return false
            }
            val list5 = otherContent.startEntries
            val list6 = content.startEntries
            if (list6 != null) {
                if (list5 == null || list6.size != list5.size) {
                    return false
                }

                for ((index, entry) in list6.withIndex()) {
                    val otherEntry = list5[index]
                    if (!entry.isEquivalent(otherEntry, resolver, otherResolver)) {
                        return false
                    }
                }
            } else if (list5 != null) {
                return false
            }

            if (content.primaryMode.evaluate(resolver) != otherContent.primaryMode.evaluate(otherResolver) || content.primaryLength.evaluate(resolver).toLong() != otherContent.primaryLength.evaluate(otherResolver).toLong()) {
                return false
            }

            val list7 = otherContent.endEntries
            val list8 = content.endEntries
            if (list8 != null) {
                if (list7 == null || list8.size != list7.size) {
                    return false
                }

                for ((index, entry) in list8.withIndex()) {
                    val otherEntry = list7[index]
                    if (!entry.isEquivalent(otherEntry, resolver, otherResolver)) {
                        return false
                    }
                }
            } else if (list7 != null) {
                return false
            }

            if (content.targetValue.evaluate(resolver).toDouble() != otherContent.targetValue.evaluate(otherResolver).toDouble() || content.identifier != otherContent.identifier || content.secondaryMode.evaluate(resolver) != otherContent.secondaryMode.evaluate(otherResolver) || !content.settings.isEquivalent(
                    otherContent.settings,
                    resolver,
                    otherResolver
                ) || content.secondaryLength.evaluate(resolver).toLong() != otherContent.secondaryLength.evaluate(otherResolver).toLong()
            ) {
                return false
            }

            val value3 = content.initialValue?.evaluate(resolver)
            val value4 = otherContent.initialValue?.evaluate(otherResolver)
            if (value3?: null != value4?: null || content.name != otherContent.name) {
                return false
            }
        }
        return true
    }

    /**
     * Exposes the content under the shared ShapeContent type, so isEquivalent can cast it to the
     * variant it expects. Unknown subclasses throw.
     */
    fun getInner(): ShapeContent =
        when (this) {
            is IntegerShape -> content
            is NumberShape -> content
            else ->
                throw NoWhenBranchMatchedException()
        }

    /**
     * Adding the class hash makes the subtype part of the result. Because the method is final, no
     * subclass can bypass the cache.
     */
    final override fun hash(): Int {
        hashCache?.let { return it }
        val hashCode = this::class.hashCode() + when (this) {
            is IntegerShape -> content.hash()
            is NumberShape -> content.hash()
            else ->
                throw NoWhenBranchMatchedException()
        }
        hashCache = hashCode
        return hashCode
    }

    final override fun writeToJSON(): JSONObject {
        val builtInParserComponent: ParserComponent = getBuiltInParserComponent()
        return builtInParserComponent.shapeSerializer.value.serialize(getBuiltInParsingContext(), this)
    }
}
