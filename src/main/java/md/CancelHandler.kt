/*
 * An invoke taking an optional Throwable: mode 0 passes waiter.y to semaphore.f; any other mode
 * first stores it through d_2.h.
 */
package md

internal class CancelHandler(
    private val semaphore: d_2,
    private val waiter: c_2,
    private val mode: Int,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        when (mode) {
            0 -> semaphore.f(waiter.y)
            else -> {
                // Record the waiter's owner before releasing it.
                d_2.h.set(semaphore, waiter.y)
                semaphore.f(waiter.y)
            }
        }
    }
}
