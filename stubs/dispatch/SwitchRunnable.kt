// Stand-in for an unidentified library runnable group, not the real library.
package dispatch

class SwitchRunnable(@JvmField val kind: Int, @JvmField val target: Any?) : Runnable {
    override fun run() {}
}
