/*
 * Forwards the uri and the nullable input event to the measurementManager's q().
 */
package app.input

import android.net.Uri
import android.view.InputEvent

public suspend fun uriEventCoroutine(
    settingsInput: SettingsInput,
    uri: Uri,
    event: InputEvent?
) {
    settingsInput.measurementManager.q(uri, event)
}
