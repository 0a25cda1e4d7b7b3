// Stand-in for androidx.lifecycle ProcessLifecycleOwner's private counters (R8 name G), not the real library.
package androidx.lifecycle

class G_2(@JvmField val g: LifecycleRegistry) {
    @JvmField var b = 0
    @JvmField var c = 0
    @JvmField var d = true
    @JvmField var e = true
}
