// Stand-in for an unidentified library task executor, not the real library.
package executors

interface TaskExecutor {
    fun execute(runnable: Runnable)
}
