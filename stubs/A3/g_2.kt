// Stand-in for an R8-renamed Play services App Set ID retry task (A3.g), not the real library: without Play services it fails the task.
package A3

import com.google.android.gms.tasks.TaskCompletionSource

class g_2(val kind: Int, val holder: Any?, val source: TaskCompletionSource<Any?>, val retry: Boolean) : Runnable {
    override fun run() {
        source.setException(Exception("App set ID is not available"))
    }
}
