/*
 * Cancels the wrapped call whenever it is invoked. Every kind does the same thing, and the cause
 * is ignored.
 */
package cancellation

class CancelHandler(
  private val kind: Int,
  private val job: CancellableCall,
) : (Throwable?) -> kotlin.Unit {
  
  override fun invoke(cause: Throwable?) {
    when (kind) {
      0 -> job.cancel()
      1 -> job.cancel()
      else -> job.cancel()
    }
  }
  
}
