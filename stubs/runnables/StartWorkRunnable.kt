// Stand-in for androidx.work StartWorkRunnable (work-runtime is not on the class path), not the real library.
package runnables

import work.WorkProcessor
import work.WorkSpecId

class StartWorkRunnable(
    @JvmField val processor: WorkProcessor,
    @JvmField val workSpecId: WorkSpecId,
    @JvmField val stopped: Boolean,
    @JvmField val limit: Int
) : Runnable {
    override fun run() {}
}
