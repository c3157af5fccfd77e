/*
 * Handles the two buttons of the auto-update screen, choosing a branch by kind. The enable branch
 * reads state from the fragment's view model, writes the new state through AutoLocationManager,
 * then shows it in the fragment.
 */
package app.location2

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import app.location.AutoLocationManager
import app.permission.PermissionDialogFragment
import app.permission.PermissionType
import com.welredex.settings.location.FragmentAutoUpdate

/**
 * Kind 0 goes back. Kind 1 is the enable button: it turns auto location off when it is on, on
 * when background location is allowed, and otherwise asks for that permission first.
 */
class LocationClickListener(val fragment: FragmentAutoUpdate, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> fragment.findNavController().navigateUp()
            else -> {
                val viewModel = fragment.viewModel
                // The cast needs the repository to be an AutoLocationManager; any other
                // LocationProvider throws ClassCastException.
                val manager = viewModel.locationRepository as AutoLocationManager
                if (viewModel.isAutoLocationEnabled()) {
                    manager.setAutoLocationEnabled(false)
                    // The fragment's display is updated directly here, not by observing the
                    // manager.
                    fragment.updateEnableState(false)
                } else if (viewModel.permissionChecker.hasBackgroundLocation()) {
                    manager.setAutoLocationEnabled(true)
                    fragment.updateEnableState(true)
                } else {
                    val dialog = PermissionDialogFragment()
                    val args = Bundle()
                    // This key and enum value tell the dialog which permission to ask for.
                    args.putSerializable("PERMISSION_TYPE", PermissionType.PERMISSION_BACKGROUND_LOCATION)
                    dialog.arguments = args
                    // The answer comes back through the "PERMISSION_REQUEST" listener.
                    dialog.show(fragment.childFragmentManager, "PERMISSION_DIALOG_FRAGMENT")
                }
            }
        }
    }
}
