@file:JvmName("NavControllerExt")

package app.navigation

import android.os.Bundle
import androidx.navigation.NavController

/**
 * Navigation that ignores a second tap once the screen has already moved on: runs [action] only
 * while [currentDestination] is still the shown destination.
 */
fun NavController.navigate(currentDestination: Int, action: Int, args: Bundle?) {
    if (this.currentDestination?.id == currentDestination) navigate(action, args)
}

/** The same, as Java callers write it: NavControllerExt.navigateSafely(nav, current, action, args). */
fun navigateSafely(navController: NavController, currentDestination: Int, action: Int, args: Bundle?) =
    navController.navigate(currentDestination, action, args)
