// Stand-in for Play services App Set daily task (play-services-appset internals), not the real library.
package jobs

class DailyTask(@JvmField val kind: Int, @JvmField val owner: Any?) : Runnable {
    override fun run() {}
}
