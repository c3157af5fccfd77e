/*
 * Parses the zip64 extended-information extra field, tag 0x0001, for one entry. A shared flag
 * rejects a second occurrence, and the field's size must reach a minimum set at construction. Each
 * caller-owned value that still holds the 32-bit sentinel 0xffffffff is replaced by a 64-bit value
 * read from the source.
 */
package zip

import be.h_2

import java.io.IOException

import kotlin.jvm.internal.Ref

class Zip64ExtraHandler(
    private val seenZip64: Ref.BooleanRef,
    private val dataSize: Long,
    private val size: Ref.LongRef,
    private val source: h_2,
    private val compressedSize: Ref.LongRef,
    private val offset: Ref.LongRef,
) : Function2<Int, Long, Unit> {
    override fun invoke(tag: Int, dataSize: Long) {
        when (tag) {
            0x0001 -> {
                if (seenZip64.element) {
                    throw IOException("bad zip: zip64 extra repeated")
                }
                seenZip64.element = true
                if (dataSize < this.dataSize) {
                    throw IOException("bad zip: zip64 extra too short")
                }
                // Values are stored sequentially. Only present if the corresponding
                // header is set to 0xffffffff.
                size.element = if (size.element == 0xffffffffL) source.L() else size.element

                // Reads are sequential and only sentinel fields consume bytes. If only the offset
                // is 0xffffffff, the first value read goes to the offset.
                compressedSize.element = if (compressedSize.element == 0xffffffffL) source.L() else compressedSize.element

                offset.element = if (offset.element == 0xffffffffL) source.L() else offset.element
            }
        }
    }
}
