/*
 * Handles one zip extra field per call. Only tag 0x5455, the extended timestamp, is parsed, and
 * all other tags are ignored. It reads a flag byte, then reads only the timestamps the flags
 * announce, in the order modified, access, create. It writes them in milliseconds into
 * caller-owned refs, which carry the results back.
 */
package zip

import be.h_2

import java.io.IOException

import kotlin.jvm.internal.Ref

class ExtendedTimestampHandler(
    private val source: h_2,
    private val modifiedTime: Ref.ObjectRef<Long?>,
    private val accessTime: Ref.ObjectRef<Long?>,
    private val createTime: Ref.ObjectRef<Long?>,
) : Function2<Int, Long, Unit> {
    override fun invoke(tag: Int, dataSize: Long) {
        when (tag) {
            0x5455 -> {
              if (dataSize < 1L) throw IOException("bad zip: extended timestamp extra too short")
              val flags = source.readByte().toInt() and 0xff
              val hasModifiedTime = flags and 0x1 == 0x1
              val hasAccessTime = flags and 0x2 == 0x2
              val hasCreateTime = flags and 0x4 == 0x4
              // Each flagged time adds 4 bytes to the size. For example, flags 0x3 require 9
              // bytes, so a dataSize of 5 is rejected.
              var expectedSize = 1L + (if (hasModifiedTime) 4L else 0L) + (if (hasAccessTime) 4L else 0L)
              if (hasCreateTime) expectedSize += 4L
              if (dataSize < expectedSize) throw IOException("bad zip: extended timestamp extra too short")
              if (hasModifiedTime) {
                // The stored Unix seconds are multiplied by 1000L to get milliseconds.
                modifiedTime.element = source.B() * 1000L
              }
              if (hasAccessTime) {
                accessTime.element = source.B() * 1000L
              }
              if (hasCreateTime) {
                createTime.element = source.B() * 1000L
              }
            }

        }
    }
}
