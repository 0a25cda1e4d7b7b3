// Stand-in for Google Play services tasks (com.google.android.gms.tasks), not the real library: a task completed once through its source.
package com.google.android.gms.tasks

abstract class Task<T> {
    abstract val isSuccessful: Boolean
    abstract val isCanceled: Boolean
    abstract val exception: Exception?
}

class TaskCompletionSource<T> {
    private var failure: Exception? = null
    private var done = false

    val task: Task<T> = object : Task<T>() {
        override val isSuccessful get() = done && failure == null
        override val isCanceled get() = false
        override val exception get() = failure
    }

    /**
     * A second call just replaces the failure; Play services throws instead, as the task is
     * already complete.
     */
    fun setException(e: Exception) {
        failure = e
        done = true
    }
}
