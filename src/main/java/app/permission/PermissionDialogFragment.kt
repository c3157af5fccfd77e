/*
 * Shows a dialog that explains one kind of permission, taken from the fragment arguments. The
 * dialog then asks for it through a runtime request or a system settings screen. The positive
 * button's listener picks the request for the current type and API level. Answers come back in one
 * of two ways: through an activity-result callback, or through a pending flag that onResume checks
 * against PermissionChecker when the user returns from a screen opened with plain startActivity.
 * Every outcome goes through finishWithResult. It posts a PermissionResult under the fragment
 * result key "PERMISSION_REQUEST" and dismisses the dialog. A denied check inside onResume leaves
 * the dialog open for another try.
 */
package app.permission

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.ActivityNotFoundException
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import app.preferences.AppPreferences
import com.google.android.material.button.MaterialButton
import com.welredex.islamprayertime.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class PermissionDialogFragment: DialogFragment(), KoinComponent {

    /**
     * Resolves dependencies from the global Koin instance, so the get calls in the field
     * initializers below work as soon as the fragment is constructed.
     */
    override fun getKoin() = org.koin.mp.KoinPlatform.getKoin()

    private val appPreferences = get<AppPreferences>()
    /**
     * Every use casts this to PermissionChecker, so the bound instance must be one; otherwise
     * those casts throw ClassCastException.
     */
    private val exactAlarmPermissions = get<ExactAlarmPermissions>()

    /**
     * Set in onCreate before any view or click code reads it; when the argument is missing it
     * falls back to PERMISSION_NOTIFICATION.
     */
    private lateinit var permissionType: PermissionType

    /**
     * Each pending flag marks that a settings screen or request is open for that type, so onResume
     * knows which check to run once the user comes back.
     */
    private var pendingExactAlarm = false
    private var pendingNotification = false
    private var pendingLocation = false
    private var pendingMedia = false
    private var pendingFullScreen = false
    private var pendingBackgroundLocation = false
    /**
     * Stamped on every button click; settingsLauncher uses it to measure how long the user stayed
     * away.
     */
    private var pendingRequestTime = 0L

    /**
     * Set when the exact-alarm settings screen returns too quickly to have been shown; onResume
     * then opens app details instead.
     */
    private var pendingSettingsReturn = false

    private lateinit var icon: AppCompatImageView
    private lateinit var title: AppCompatTextView
    private lateinit var message: AppCompatTextView
    private lateinit var feature: AppCompatTextView

    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            // This launcher serves both the notification request and the pre-33 media request.
            pendingMedia = false
            // A denial reports CANCELLED and dismisses the dialog, so there is no second attempt
            // from the same dialog.
            finishWithResult(PermissionStatus.PERMISSION_GRANTED)
        } else {
            finishWithResult(PermissionStatus.CANCELLED)
        }
    }

    private val locationLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        if (permissions.values.all { it }) {
            pendingLocation = false
            finishWithResult(PermissionStatus.PERMISSION_GRANTED)
        } else {
            finishWithResult(PermissionStatus.CANCELLED)
        }
    }

    private val backgroundLocationLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        if (permissions.values.all { it }) {
            pendingBackgroundLocation = false
            finishWithResult(PermissionStatus.PERMISSION_GRANTED)
        } else {
            finishWithResult(PermissionStatus.CANCELLED)
        }
    }

    private val settingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // Example: returning 800 ms after the click sets pendingSettingsReturn; returning after
        // 5000 ms reports the checked exact-alarm state.
        val elapsed = System.currentTimeMillis() - pendingRequestTime
        // Cleared here so the onResume that follows does not run its own exact-alarm check for
        // this return.
        pendingExactAlarm = false
        // A very quick return means the settings screen did not open; fall back on resume
        if (elapsed < 1500) {
            pendingSettingsReturn = true
        } else if ((exactAlarmPermissions as PermissionChecker).canScheduleAlarms()) {
            finishWithResult(PermissionStatus.PERMISSION_GRANTED)
        } else {
            finishWithResult(PermissionStatus.CANCELLED)
        }
    }

    private val mediaLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            pendingMedia = false
            finishWithResult(PermissionStatus.PERMISSION_GRANTED)
        } else {
            finishWithResult(PermissionStatus.CANCELLED)
        }
    }

    private val overlayLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // Checks the actual full-screen permission state rather than the activity result code,
        // since a settings screen gives no meaningful result.
        if ((exactAlarmPermissions as PermissionChecker).canShowFullScreenIntent()) {
            pendingFullScreen = false
            finishWithResult(PermissionStatus.PERMISSION_GRANTED)
        } else {
            finishWithResult(PermissionStatus.CANCELLED)
        }
    }

    private val dndSettingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // DND access is checked again through the permission checker.
        if ((exactAlarmPermissions as PermissionChecker).isDndAccessGranted()) {
            finishWithResult(PermissionStatus.PERMISSION_GRANTED)
        }
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Type 0 is the negative button, which cancels; type 1 is the positive button, which requests
     * the permission. Any other type does nothing. As a nested class it reaches the fragment's
     * private launchers and flags.
     */
    private class PermissionClickListener(private val fragment: PermissionDialogFragment, private val type: Int): View.OnClickListener {
        override fun onClick(view: View) {
            fragment.pendingRequestTime = System.currentTimeMillis()
            when (type) {

                0 -> {
                    fragment.finishWithResult(PermissionStatus.CANCELLED)
                }

                1 -> {
                    when (fragment.permissionType) {

                        // From API 33 this opens notification settings with plain startActivity
                        // and sets no pending flag, so no result comes back. Below 33 it opens the
                        // exact-alarm request screen for this package through settingsLauncher.
                        PermissionType.PERMISSION_ALARM -> {
                            if (Build.VERSION.SDK_INT >= 33)
                                fragment.openNotificationSettings()
                            else {
                                fragment.pendingExactAlarm = true
                                fragment.settingsLauncher.launch(Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", Uri.parse("package:${fragment.requireContext().packageName}")))
                            }
                        }

                        // From API 33 notifications are a runtime permission. Below 33 there is
                        // none, so notification settings open and onResume checks
                        // areNotificationsAllowed on return.
                        PermissionType.PERMISSION_NOTIFICATION -> {
                            if (Build.VERSION.SDK_INT >= 33)
                                fragment.permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            else {
                                fragment.pendingNotification = true
                                fragment.openNotificationSettings()
                            }
                        }

                        PermissionType.PERMISSION_LOCATION -> {
                            fragment.locationLauncher.launch(
                                arrayOf(
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                                )
                            )
                        }

                        // The flag is set first so a return through onResume can also report a
                        // grant. Below 33 the READ_EXTERNAL_STORAGE request is launched only when
                        // it is not yet granted; when it is already granted, nothing launches.
                        PermissionType.PERMISSION_MEDIA -> {
                            fragment.pendingMedia = true
                            if (Build.VERSION.SDK_INT >= 33)
                                fragment.mediaLauncher.launch(
                                    Manifest.permission.READ_MEDIA_AUDIO
                                )
                            else {
                                if (ContextCompat.checkSelfPermission(
                                        fragment.requireContext(),
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                    ) != PackageManager.PERMISSION_GRANTED
                                )
                                    fragment.permissionLauncher.launch(
                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                    )

                            }

                        }

                        // A device without the policy-access settings screen reports
                        // ACTIVITY_NOT_FOUND instead of crashing.
                        PermissionType.PERMISSION_DND -> {
                            try {
                                fragment.dndSettingsLauncher.launch(Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS"))
                            } catch (e: ActivityNotFoundException) {
                                fragment.finishWithResult(PermissionStatus.ACTIVITY_NOT_FOUND)
                            }
                        }

                        PermissionType.PERMISSION_FULLSCREEN -> {
                            fragment.overlayLauncher.launch(
                                Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT").setData(
                                    Uri.parse("package:" + fragment.requireContext().packageName))
                            )
                        }

                        // From Q background location is requested at runtime. Below Q, app details
                        // open and onResume checks hasBackgroundLocation, which returns true at
                        // those levels.
                        PermissionType.PERMISSION_BACKGROUND_LOCATION -> {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                fragment.backgroundLocationLauncher.launch(
                                    arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                )
                            } else {
                                fragment.pendingBackgroundLocation = true
                                fragment.openAppDetailsSettings()
                            }
                        }

                        else -> {}

                    }
                }

                else -> {}

            }

        }

    }

    /**
     * Started without a result callback, so the return is seen only through onResume and only when
     * a pending flag was set beforehand.
     */
    private fun openNotificationSettings() {
        val i = Intent()
        i.action = "android.settings.APP_NOTIFICATION_SETTINGS"
        i.putExtra("android.provider.extra.APP_PACKAGE", requireContext().packageName)
        startActivity(i)
    }

    /**
     * Also used when the exact-alarm screen returned too quickly; onResume then treats the return
     * from here as the exact-alarm answer.
     */
    private fun openAppDetailsSettings() {
        val i = Intent()
        i.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        i.data = Uri.fromParts("package", requireContext().packageName, null)
        startActivity(i)
    }

    /**
     * Back press or a touch outside the dialog reports CANCELLED, the same as the negative button.
     */
    override fun onCancel(dialog: DialogInterface) {
        finishWithResult(PermissionStatus.CANCELLED)
    }

    override fun getTheme(): Int = R.style.SettingsRoundedCornersDialog

    /**
     * From TIRAMISU the typed BundleCompat lookup is used. Older levels use the deprecated untyped
     * getSerializable with a nullable cast, so a missing argument gives null and then the default
     * type.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        permissionType = (
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    arguments?.let { BundleCompat.getSerializable(it, "PERMISSION_TYPE", PermissionType::class.java) }
                else
                    @Suppress("DEPRECATION")
                    arguments?.getSerializable("PERMISSION_TYPE") as PermissionType?
                ) ?: PermissionType.PERMISSION_NOTIFICATION
    }

    /**
     * Palette entry 2 tints both the icon and the positive button background.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_fragment_permissions, container, false)
        icon = view.findViewById(R.id.imageview_permissions_dialog_icon)
        title = view.findViewById(R.id.textview_permissions_dialog_title)
        message = view.findViewById(R.id.textview_permissions_dialog_message)
        feature = view.findViewById(R.id.textview_permissions_dialog_feature)
        val colorPalette = appPreferences.colors
        icon.imageTintList = ColorStateList.valueOf(colorPalette[2])
        view.findViewById<MaterialButton>(R.id.button_permissions_negative)
            .setOnClickListener(
                PermissionClickListener(this, 0)
            )
        view.findViewById<MaterialButton>(R.id.button_permissions_positive).apply {
            setBackgroundColor(colorPalette[2])
            setOnClickListener(
                PermissionClickListener(this@PermissionDialogFragment, 1)
            )
        }
        return view
    }

    /**
     * Only the first set flag, in this fixed order, is handled per resume, and it is cleared
     * before its check. For example, with pendingNotification set and notifications still blocked,
     * the flag clears and the dialog stays open without posting a result.
     */
    override fun onResume() {
        super.onResume()
        if (pendingExactAlarm) {
            pendingExactAlarm = false
            if ((exactAlarmPermissions as PermissionChecker).canScheduleAlarms()) {
                finishWithResult(PermissionStatus.PERMISSION_GRANTED)
            }
        } else if (pendingNotification) {
            pendingNotification = false
            if ((exactAlarmPermissions as PermissionChecker).areNotificationsAllowed()) {
                finishWithResult(PermissionStatus.PERMISSION_GRANTED)
            }
        } else if (pendingMedia) {
            pendingMedia = false
            if (ContextCompat.checkSelfPermission(
                    (exactAlarmPermissions as PermissionChecker).context,
                    if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_AUDIO else Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
                finishWithResult(PermissionStatus.PERMISSION_GRANTED)
            }
        } else if (pendingLocation) {
            pendingLocation = false
            if ((exactAlarmPermissions as PermissionChecker).hasLocationPermission()) {
                finishWithResult(PermissionStatus.PERMISSION_GRANTED)
            }
        } else if (pendingFullScreen) {
            pendingFullScreen = false
            if ((exactAlarmPermissions as PermissionChecker).canShowFullScreenIntent()) {
                finishWithResult(PermissionStatus.PERMISSION_GRANTED)
            }
        } else if (pendingBackgroundLocation) {
            pendingBackgroundLocation = false
            if ((exactAlarmPermissions as PermissionChecker).hasBackgroundLocation()) {
                finishWithResult(PermissionStatus.PERMISSION_GRANTED)
            }
        } else if (pendingSettingsReturn) {
            // This branch runs only when no other flag is set. It marks the return from app
            // details to be checked as the exact-alarm permission that settingsLauncher requested.
            pendingExactAlarm = true
            pendingSettingsReturn = false
            openAppDetailsSettings()
        }
    }

    /**
     * Fills the icon, title and message for the current type. Only background location also shows
     * the feature line.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        when (permissionType) {

            PermissionType.PERMISSION_ALARM -> {
                icon.setImageResource(R.drawable.ic_alarm)
                title.text = getString(R.string.alarms_enabled_title)
                message.text = getString(R.string.alarms_enabled_message)
            }

            PermissionType.PERMISSION_NOTIFICATION -> {
                icon.setImageResource(R.drawable.ic_notification_on)
                title.text = getString(R.string.notification_enabled_title)
                message.text = getString(R.string.notification_enabled_message)
            }

            PermissionType.PERMISSION_LOCATION -> {
                icon.setImageResource(R.drawable.ic_location)
                title.text = getString(R.string.location_permission_title)
                message.text = getString(R.string.location_permission_message)
            }

            PermissionType.PERMISSION_MEDIA -> {
                icon.setImageResource(R.drawable.ic_file)
                title.text = getString(R.string.media_permission_title)
                message.text = getString(R.string.media_permission_message)
            }

            PermissionType.PERMISSION_DND -> {
                icon.setImageResource(R.drawable.ic_do_not_disturb)
                title.text = getString(R.string.do_not_disturb)
                message.text = getString(R.string.dnd_permission_message)
            }

            PermissionType.PERMISSION_FULLSCREEN -> {
                icon.setImageResource(R.drawable.ic_alarm_on)
                title.text = getString(R.string.permission_generic_title)
                message.text = getString(R.string.fullscreen_permission_message)
            }

            PermissionType.PERMISSION_BACKGROUND_LOCATION -> {
                icon.setImageResource(R.drawable.ic_location)
                title.text = getString(R.string.permission_generic_title)
                message.text = getString(R.string.background_permission_message)
                feature.isVisible = true
                // From API 30 the feature line quotes the system's own label for the always-allow
                // background option; older levels quote a string resource.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    feature.text = "\"${requireContext().packageManager?.backgroundPermissionOptionLabel}\""
                } else {
                    feature.text = "\"${getString(R.string.background_permission_allow_all_timme)}\""
                }
            }

            else -> {}

        }
    }

    /**
     * Each call posts a fresh result bundle under the same key, then dismisses the dialog. A
     * listener on "PERMISSION_REQUEST" reads the PermissionResult from
     * "PERMISSION_REQUEST_RESULT".
     */
    private fun finishWithResult(status: PermissionStatus) {
        setFragmentResult(
            "PERMISSION_REQUEST",
            bundleOf(
                "PERMISSION_REQUEST_RESULT" to PermissionResult(permissionType, status)
            ))
        dismiss()
    }

}
