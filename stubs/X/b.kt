// Stand-in for X.b.r (R8 name of compose-runtime's Updater.set, whose Updater(composer) constructor is internal), not the real library: the same steps through the public Composer API.
package X

import androidx.compose.runtime.Composer

object b {
    /** Sets value on the current node through block when the node is new or the value changed. */
    @JvmStatic
    fun <T, V> set(composer: Composer, block: T.(V) -> Unit, value: V) {
        if (composer.inserting || composer.rememberedValue() != value) {
            composer.updateRememberedValue(value)
            composer.apply(value, block)
        }
    }
}
