// Stand-in for DivKit Expression, not the real library: an expression holding a constant value.
package com.yandex.div.json.expressions

class Expression<T>(val value: T)
