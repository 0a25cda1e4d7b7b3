// Stand-in for an unidentified library deferred action, not the real library.
package deferred

open class DeferredAction(@JvmField val action: Runnable?) {
    companion object {
        @JvmStatic
        fun perform(deferred: DeferredAction) {
            deferred.action?.run()
        }
    }
}
