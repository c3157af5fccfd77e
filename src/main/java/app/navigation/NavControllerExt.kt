/*
 * Guards navigation against repeated taps by checking the shown destination before acting.
 */
package app.navigation

import android.os.Bundle
import androidx.navigation.NavController

/** Navigation that ignores a second tap once the screen has already moved on. */
object NavControllerExt {
    /** Runs [action] only while [currentDestination] is still the shown destination. */
    @JvmStatic
    fun navigateSafely(navController: NavController, currentDestination: Int, action: Int, args: Bundle?) {
        // A second quick tap finds that the destination has already changed, so it does nothing.
        // When there is no current destination, the null id never matches either.
        if (navController.currentDestination?.id == currentDestination) navController.navigate(action, args)
    }
}

/** [NavControllerExt.navigateSafely] as an extension, as the main screen's callers write it. */
fun NavController.navigate(currentDestination: Int, action: Int, args: Bundle?) =
    NavControllerExt.navigateSafely(this, currentDestination, action, args)
