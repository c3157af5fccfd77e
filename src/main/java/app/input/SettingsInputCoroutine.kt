/*
 * Suspends on the measurementManager's h() and returns whatever it gives.
 */
package app.input

public suspend fun settingsInputCoroutine(
    settingsInput: SettingsInput
): Any {
    return settingsInput.measurementManager.h()
}
