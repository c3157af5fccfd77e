/*
 * A top-level anonymous function object that builds SemaphoreSegment(id, prev, 0), the same as
 * SegmentCreator.
 */
package md

internal val SEGMENT_FACTORY = object : Function2<Long, SemaphoreSegment?, SemaphoreSegment> {

    override fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment {
        return SemaphoreSegment(id, prev, 0)
    }
}
