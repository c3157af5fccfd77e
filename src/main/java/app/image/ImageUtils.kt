/*
 * Gathers small helpers for image loading: bitmap config constants, quiet stream closing, guessing
 * a MIME type from a path, one request manager per ImageView kept in a view tag, the cache
 * directory, and a dimension lookup with fixed fallbacks.
 */
package app.image

import android.content.Context
import android.graphics.Bitmap
import android.webkit.MimeTypeMap
import android.widget.ImageView
import androidx.fragment.app.a0_2
import com.welredex.islamprayertime.R
import java.io.Closeable
import java.io.File
import k3.v_2
import m5.x_2
import pd.r_2

object ImageUtils {
    val PREFERRED_CONFIGS = arrayOf(Bitmap.Config.ARGB_8888, Bitmap.Config.RGBA_F16)

    val HARDWARE_CONFIG: Bitmap.Config = Bitmap.Config.HARDWARE

    /**
     * Checked exceptions such as IOException are swallowed, while RuntimeException is rethrown to
     * the caller.
     */
    fun closeQuietly(closeable: Closeable) {
        try {
            closeable.close()
        } catch (e: RuntimeException) {
            throw e
        } catch (ignored: Exception) {
        }
    }

    /** Attempt to guess the mime type of this file. */
    fun getMimeType(map: MimeTypeMap, path: String?): String? {
        // A null or blank path returns null before MimeTypeMap is consulted.
        if (path.isNullOrBlank()) return null

        val stripped = dd.i_2.y0(dd.i_2.y0(path, '#'), '?')
        val extension = dd.i_2.w0(dd.i_2.w0(stripped, '/', stripped), '.', "")
        return map.getMimeTypeFromExtension(extension)
    }

    fun getRequestManager(view: ImageView): v_2 {
        // This uses double-checked lookup. The fast path reads the tag without a lock, and the
        // second read inside synchronized(view) stops two threads from both creating a manager.
        // The new manager is registered as the view's attach-state listener and stored under the
        // tag.
        val existing = view.getTag(R.id.coil_request_manager) as? v_2
        if (existing != null) return existing
        synchronized(view) {
            val doubleCheck = view.getTag(R.id.coil_request_manager) as? v_2
            if (doubleCheck != null) return doubleCheck
            return v_2(view).also {
                view.addOnAttachStateChangeListener(it)
                view.setTag(R.id.coil_request_manager, it)
            }
        }
    }

    /**
     * The capacity of 20 does not add elements, so the array wrapped here is empty.
     */
    val EMPTY_STRING_LIST: r_2 = r_2(ArrayList<String>(20).toTypedArray())

    fun getCacheDirectory(context: Context): File {
        // mkdirs runs on every call, and a null cacheDir throws IllegalStateException.
        return context.cacheDir?.also { it.mkdirs() } ?: error("cacheDir == null")
    }

    /**
     * When the helper is not l3.a_2, the maxBehavior value picks the fallback: 1 gives
     * Int.MIN_VALUE, 2 gives Int.MAX_VALUE, and 0 or any other value throws.
     */
    fun resolveDimension(helper: x_2, maxBehavior: Int): Int {
        return when (helper) {
            is l3.a_2 -> helper.f
            else -> when (maxBehavior) {
                0 -> throw NullPointerException()
                1 -> Int.MIN_VALUE
                2 -> Int.MAX_VALUE
                else -> throw a0_2(null)
            }
        }
    }
}
