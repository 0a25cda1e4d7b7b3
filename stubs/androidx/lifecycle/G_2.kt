// Stand-in for androidx.lifecycle ProcessLifecycleOwner's private counters (R8 name G), not the real library.
package androidx.lifecycle

class G_2(@JvmField val registry: LifecycleRegistry) {
    @JvmField var startedCounter = 0
    @JvmField var resumedCounter = 0
    @JvmField var pauseSent = true
    @JvmField var stopSent = true
}
