/*
 * A singleton two-argument function that builds SemaphoreSegment(id, prev, 0) on each call.
 */
package md

internal object SegmentCreator :
    Function2<Long, SemaphoreSegment?, SemaphoreSegment> {

    override fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment {
        return SemaphoreSegment(id, prev, 0)
    }
}
