// Stand-in for DivKit com.yandex.div.internal.parser.ValueValidator, not the real library.
package com.yandex.div.internal.parser

interface ValueValidator<T> {
    fun isValid(t: T): Boolean
}
