// Stand-in for an R8-renamed Material date picker class (com.google.android.material.datepicker.k), not the real library.
package com.google.android.material.datepicker

open class k_2 {
    fun D() {}
}
