// Stand-in for androidx.work TaskExecutor (work-runtime is not on the class path), not the real library.
package support

interface WorkTaskExecutor {
    fun execute(runnable: Runnable)
}
