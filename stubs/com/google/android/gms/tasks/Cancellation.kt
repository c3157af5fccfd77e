// Stand-ins for Play services' CancellationToken, CancellationTokenSource and
// OnTokenCanceledListener (see Task.kt): a token that a source cancels once; listeners added after
// that are called at once.
package com.google.android.gms.tasks

fun interface OnTokenCanceledListener {
    fun onCanceled()
}

class CancellationToken internal constructor() {
    private var canceled = false
    private val listeners = ArrayList<OnTokenCanceledListener>()

    @Synchronized fun isCancellationRequested() = canceled

    fun onCanceledRequested(listener: OnTokenCanceledListener): CancellationToken {
        val now = synchronized(this) { if (!canceled) listeners.add(listener); canceled }
        if (now) listener.onCanceled()
        return this
    }

    internal fun cancel() {
        val waiting = synchronized(this) {
            if (canceled) return
            canceled = true
            ArrayList(listeners).also { listeners.clear() }
        }
        waiting.forEach { it.onCanceled() }
    }
}

class CancellationTokenSource {
    private val token = CancellationToken()
    fun getToken(): CancellationToken = token
    fun cancel() = token.cancel()
}
