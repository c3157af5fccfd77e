// Stand-in for Play services' TaskCompletionSource (see Task.kt): the producer side of one Task.
// Made with a CancellationToken, the task is canceled when the token is.
package com.google.android.gms.tasks

class TaskCompletionSource<TResult>() {
    private val task = Task<TResult>()

    constructor(token: CancellationToken) : this() {
        token.onCanceledRequested { task.finish(null, null, true) }
    }

    fun getTask(): Task<TResult> = task
    fun setResult(result: TResult?) = check(task.finish(result, null, false)) { "Task is already complete" }
    fun trySetResult(result: TResult?): Boolean = task.finish(result, null, false)
    fun setException(e: Exception) = check(task.finish(null, e, false)) { "Task is already complete" }
    fun trySetException(e: Exception): Boolean = task.finish(null, e, false)
}
