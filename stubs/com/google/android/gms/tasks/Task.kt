// Stand-in for Play services' Task (play-services-tasks is not on the class path here): a result
// that completes once, by success, failure or cancellation, and hands itself to each listener on
// the listener's executor (the main thread when none is given).
package com.google.android.gms.tasks

import java.util.concurrent.Executor

class Task<TResult> internal constructor() {
    private var complete = false
    private var canceled = false
    private var result: TResult? = null
    private var exception: Exception? = null
    private val listeners = ArrayList<Pair<Executor, (Task<TResult>) -> Unit>>()

    @Synchronized fun isComplete() = complete
    @Synchronized fun isCanceled() = canceled
    @Synchronized fun isSuccessful() = complete && !canceled && exception == null
    @Synchronized fun getException(): Exception? = exception

    /** The result; throws [RuntimeExecutionException] after a failure, like the real Task. */
    @Synchronized fun getResult(): TResult? {
        check(complete) { "Task is not yet complete" }
        if (canceled) throw CancellationException("Task is already canceled.")
        exception?.let { throw RuntimeExecutionException(it) }
        return result
    }

    /** The result; a failure of type [type] is thrown as it is. */
    fun <X : Throwable> getResult(type: Class<X>): TResult? {
        val failure = getException()
        if (failure != null && type.isInstance(failure)) throw type.cast(failure)!!
        return getResult()
    }

    fun addOnSuccessListener(listener: OnSuccessListener<in TResult>) = addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener)
    fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in TResult>) =
        listen(executor) { if (it.isSuccessful()) listener.onSuccess(it.result) }

    fun addOnFailureListener(listener: OnFailureListener) = addOnFailureListener(TaskExecutors.MAIN_THREAD, listener)
    fun addOnFailureListener(executor: Executor, listener: OnFailureListener) =
        listen(executor) { t -> t.getException()?.let { listener.onFailure(it) } }

    fun addOnCanceledListener(listener: OnCanceledListener) = addOnCanceledListener(TaskExecutors.MAIN_THREAD, listener)
    fun addOnCanceledListener(executor: Executor, listener: OnCanceledListener) =
        listen(executor) { if (it.isCanceled()) listener.onCanceled() }

    fun addOnCompleteListener(listener: OnCompleteListener<TResult>) = addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener)
    fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<TResult>) =
        listen(executor) { listener.onComplete(it) }

    private fun listen(executor: Executor, call: (Task<TResult>) -> Unit): Task<TResult> {
        val now = synchronized(this) { if (!complete) listeners.add(executor to call); complete }
        if (now) executor.execute { call(this) }
        return this
    }

    internal fun finish(value: TResult?, failure: Exception?, cancel: Boolean): Boolean {
        val waiting = synchronized(this) {
            if (complete) return false
            complete = true; canceled = cancel; result = value; exception = failure
            ArrayList(listeners).also { listeners.clear() }
        }
        for ((executor, call) in waiting) executor.execute { call(this) }
        return true
    }
}
