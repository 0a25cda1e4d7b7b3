// Stand-in for androidx.compose.ui soft keyboard controller internals, not the real library.
package core

open class Wrapper(@JvmField val wrapped: Any?) {
    open fun showSoftInput() {}

    open fun hideSoftInput() {}
}
