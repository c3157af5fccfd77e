/*
 * Holds an owner and a CoroutineWorker and offers one suspend run method.
 */
package app.work.support

import androidx.work.CoroutineWorker
import app.work.support.l_2

internal class WorkerStartCoroutine(
    private val owner: l_2,
    private val worker: CoroutineWorker
) {
    suspend fun run() {
        owner.x.i(throw IllegalStateException("Not implemented"))
    }
}
