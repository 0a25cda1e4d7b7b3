// Stand-in for DivKit BindingContext, not the real library: an empty binding context.
package com.yandex.div.core.view2

class BindingContext
