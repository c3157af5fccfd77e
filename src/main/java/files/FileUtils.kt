/*
 * Finds a custom sound file by name and gives its Uri, or Uri.EMPTY when there is none.
 */
package files

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * The Uri of a custom sound stored under custom_sound_files in device-protected storage, or
 * Uri.EMPTY when the name is null or no such file exists (AdhanPlayer then plays the default
 * notification sound). Also reached as FileUtils.getUri(ctx, name).
 */
fun Context.getCustomAdhan(fileName: String?): Uri {
    if (fileName == null) return Uri.EMPTY
    // Device-protected storage can be read before the user unlocks, e.g. for an alarm after a
    // reboot. Example: "a.mp3" resolves to custom_sound_files/a.mp3 under its files dir.
    val file = File(File(createDeviceProtectedStorageContext().filesDir, "custom_sound_files"), fileName)
    return if (file.exists()) Uri.fromFile(file) else Uri.EMPTY
}

/**
 * Lets Java callers reach the extension as a static method.
 */
object FileUtils {
    @JvmStatic
    fun getUri(context: Context, fileName: String?): Uri = context.getCustomAdhan(fileName)
}
