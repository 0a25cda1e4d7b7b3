// Stand-in for androidx.activity internals (ReportFullyDrawnExecutor) and an unidentified activity host, not the real library.
package activity

class PendingRunnableExecutor {
    @JvmField var pendingRunnable: Runnable? = null
}

open class ActivityHost {
    companion object {
        @JvmStatic
        fun runTask(host: ActivityHost) {}
    }
}
