/*
 * Runs the worker's suspend call and forwards its result, or any Throwable it throws, to separate
 * calls.
 */
package app.work.support

import androidx.work.CoroutineWorker

internal class WorkerResultCoroutine(
    private val worker: CoroutineWorker
) {
    suspend fun run() {
        try {
            val result = worker.a()
            worker.C.i(result)
        } catch (t: Throwable) {
            worker.C.j(t)
        }
    }
}
