/*
 * Passes the given uri to r() on the input's measurementManager.
 */
package app.input

import android.net.Uri

public suspend fun uriCoroutine(
    settingsInput: SettingsInput,
    uri: Uri
) {
    settingsInput.measurementManager.r(uri)
}
