/*
 * Produces the navigation back stack entry for the destination id in arg. It is a no-argument
 * function, so it can be passed wherever a NavBackStackEntry supplier is expected.
 */
package app.alarm

import androidx.fragment.app.Fragment
import androidx.navigation.NavBackStackEntry
import androidx.navigation.fragment.findNavController

class ViewModelInitializer(
    val fragment : Fragment,
    val arg: Int,
    val kind: Int
) : () -> NavBackStackEntry {

    override fun invoke(): NavBackStackEntry {
        // Every kind, including those outside 0 to 11, resolves the same way. getBackStackEntry
        // throws IllegalArgumentException when arg is not on the back stack.
        return when (kind) {
            0 -> fragment.findNavController().getBackStackEntry(arg)
            1 -> fragment.findNavController().getBackStackEntry(arg)
            2 -> fragment.findNavController().getBackStackEntry(arg)
            3 -> fragment.findNavController().getBackStackEntry(arg)
            4 -> fragment.findNavController().getBackStackEntry(arg)
            5 -> fragment.findNavController().getBackStackEntry(arg)
            6 -> fragment.findNavController().getBackStackEntry(arg)
            7 -> fragment.findNavController().getBackStackEntry(arg)
            8 -> fragment.findNavController().getBackStackEntry(arg)
            9 -> fragment.findNavController().getBackStackEntry(arg)
            10 -> fragment.findNavController().getBackStackEntry(arg)
            11 -> fragment.findNavController().getBackStackEntry(arg)
            else -> fragment.findNavController().getBackStackEntry(arg)
        }

    }
}
