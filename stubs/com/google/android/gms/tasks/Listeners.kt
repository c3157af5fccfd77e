// Stand-ins for Play services' Task listener interfaces, TaskExecutors and the Task exceptions
// (see Task.java).
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

fun interface OnTokenCanceledListener {
    fun onCanceled()
}

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult?)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

fun interface OnCanceledListener {
    fun onCanceled()
}

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}

object TaskExecutors {
    /** Runs each command on the main looper. */
    @JvmField
    val MAIN_THREAD: Executor = Executor { Handler(Looper.getMainLooper()).post(it) }
}

class RuntimeExecutionException(cause: Throwable) : RuntimeException(cause)

class CancellationException(message: String) : IllegalStateException(message)
