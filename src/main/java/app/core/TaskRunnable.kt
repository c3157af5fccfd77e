/*
 * Runs one deferred UI action, chosen by an integer type code, on an untyped receiver and argument
 * given at construction. Type 21 handles a row chosen in a TablePopup: it reads the row index from
 * the tapped view's tag and follows the popup's listener to the owning fragment. It then applies
 * the matching calculation setting or alarm-sound action and closes the popup window. Every other
 * type code sets the label of a SettingsViewWithSubSwitch from the argument text. Nothing is
 * checked up front, so each type code works only when the caller passes objects of the types its
 * branch casts to.
 */
package app.core

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.database.SQLException
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.welredex.islamprayertime.R
import com.welredex.settings.alarms.FragmentAlarmSound
import com.welredex.settings.calculationsettings.FragmentCalculationSettings
import com.welredex.settings.settingsview.SettingsViewWithSubSwitch
import app.alarm.SettingsActionListener
import app.animation.AnimatedFragment
import app.model.HighLatMethod
import app.model.JuristicMethod
import app.model.MidnightMethod
import app.permission.PermissionChecker
import app.permission.PermissionDialogFragment
import app.permission.PermissionType
import app.settings2.SelectionListener
import app.settings2.TablePopup
import java.util.Random
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import kotlin.math.max

/**
 * Being a Runnable, the action can be handed to anything that runs Runnables and performed later,
 * with all of its inputs captured when it is built.
 */
class TaskRunnable : Runnable {

    /**
     * Picks the branch in run: 21 means a popup selection, and any other value means a label
     * update.
     */
    val type: Int
    /**
     * Held as Any? and cast only inside run, so a receiver of the wrong type throws a
     * ClassCastException when the action runs, not when it is built.
     */
    val receiver: Any?
    val argument: Any?

    // --- Constructors ---

    constructor(type: Int, receiver: Any?, argument: Any?) {
        // All three fields are vals assigned once here, so what an instance does is fixed when it
        // is created.
        this.type = type
        this.receiver = receiver
        this.argument = argument
    }

    override fun run() {
        when (type) {
            // Expects the receiver to be the TablePopup and the argument to be the row View that
            // was tapped.
            21 -> {
                val popup = receiver as TablePopup
                val p1 = argument as View

                // With no listener set, no setting changes, but the window is still dismissed
                // below.
                if (popup.listener != null) {
                    // Each row view carries its index as its tag. A missing or non-Int tag makes
                    // this cast throw, and then the dismiss below never runs.
                    val position = p1.tag as Int

                    val listener = popup.listener as SelectionListener

                    // The listener must be a SettingsActionListener: its i picks which setting the
                    // popup edits, and its fragment receives the change.
                    val listener1 = listener as SettingsActionListener

                    val target = listener1.i
                    val fragment: AnimatedFragment = listener1.fragment

                    // Target 0 edits the high-latitude method, 1 the juristic method and 2 the
                    // midnight method; any other value is handled as the alarm-sound menu. A
                    // position outside a target's listed rows changes nothing.
                    when (target) {
                        1 -> {
                            when (position) {
                                0 -> {
                                    val settings = fragment as FragmentCalculationSettings
                                    val defaultIndex = FragmentCalculationSettings.DEFAULT_INDEX
                                    // The juristic method is written straight to the repository,
                                    // while the other two settings go through view-model setters.
                                    // In every case the row's label is updated right after, so the
                                    // screen shows the new choice. Example: target 1 with position
                                    // 1 stores HANAFI and sets the label to the hanafi string.
                                    settings.viewModel.settingsRepository.setJuristicMethod(
                                        JuristicMethod.STANDARD
                                    )
                                    settings.settingsViewJuristicMethod.setLabelText(
                                        settings.getString(R.string.standard)
                                    )
                                }

                                1 -> {
                                    val settings = fragment as FragmentCalculationSettings
                                    val defaultIndex = FragmentCalculationSettings.DEFAULT_INDEX
                                    settings.viewModel.settingsRepository.setJuristicMethod(
                                        JuristicMethod.HANAFI
                                    )
                                    settings.settingsViewJuristicMethod.setLabelText(
                                        settings.getString(R.string.hanafi)
                                    )
                                }
                            }
                        }

                        2 -> {
                            when (position) {
                                0 -> {
                                    val settings = fragment as FragmentCalculationSettings
                                    val defaultIndex = FragmentCalculationSettings.DEFAULT_INDEX
                                    settings.viewModel.setMidnightMethod(MidnightMethod.SUNRISE)
                                    settings.settingsViewMidnightMethod.setLabelText(
                                        settings.getString(R.string.sunrise)
                                    )
                                }

                                1 -> {
                                    val settings = fragment as FragmentCalculationSettings
                                    val defaultIndex = FragmentCalculationSettings.DEFAULT_INDEX
                                    settings.viewModel.setMidnightMethod(MidnightMethod.FAJR)
                                    settings.settingsViewMidnightMethod.setLabelText(
                                        settings.getString(R.string.fajr)
                                    )
                                }
                            }
                        }

                        // This setting has three rows, unlike two for the others; position 2
                        // selects MIDNIGHT.
                        0 -> {
                            when (position) {
                                0 -> {
                                    val settings = fragment as FragmentCalculationSettings
                                    val defaultIndex = FragmentCalculationSettings.DEFAULT_INDEX
                                    settings.viewModel.setHighLatitudeAdjustment(HighLatMethod.ANGLE)
                                    settings.settingsViewHighLatMethod.setLabelText(
                                        settings.getString(R.string.angle_based)
                                    )
                                }

                                1 -> {
                                    val settings = fragment as FragmentCalculationSettings
                                    val defaultIndex = FragmentCalculationSettings.DEFAULT_INDEX
                                    settings.viewModel.setHighLatitudeAdjustment(HighLatMethod.SEVENTH)
                                    settings.settingsViewHighLatMethod.setLabelText(
                                        settings.getString(R.string.one_seventh)
                                    )
                                }

                                2 -> {
                                    val settings = fragment as FragmentCalculationSettings
                                    val defaultIndex = FragmentCalculationSettings.DEFAULT_INDEX
                                    settings.viewModel.setHighLatitudeAdjustment(HighLatMethod.MIDNIGHT)
                                    settings.settingsViewHighLatMethod.setLabelText(
                                        settings.getString(R.string.midnight)
                                    )
                                }
                            }
                        }

                        else -> {
                            // Row 0 picks an audio file behind a permission check, while rows 1
                            // and 2 open the system ringtone picker.
                            when (position) {
                                0 -> {
                                    val sound = fragment as FragmentAlarmSound
                                    val checker = sound.viewModel.permissionChecker as PermissionChecker
                                    // READ_MEDIA_AUDIO exists from API 33 and controls audio
                                    // access there; older releases use READ_EXTERNAL_STORAGE
                                    // instead.
                                    val permission = if (Build.VERSION.SDK_INT >= 33) {
                                        "android.permission.READ_MEDIA_AUDIO"
                                    } else {
                                        "android.permission.READ_EXTERNAL_STORAGE"
                                    }
                                    // 0 is PackageManager.PERMISSION_GRANTED, so the picker opens
                                    // only when the permission is already held. The check uses the
                                    // permission checker's context, not the fragment's.
                                    if (androidx.core.content.ContextCompat.checkSelfPermission(checker.context, permission) == 0) {
                                        sound.launchSoundPicker()
                                    } else if (app.geo.isAlive(sound.activity)) {
                                        // Ask for the media permission first
                                        val dialog = PermissionDialogFragment()
                                        // The dialog is built only when the isAlive check on the
                                        // fragment's activity passes. When that check fails, the
                                        // tap does nothing beyond closing the popup.
                                        val bundle = Bundle()
                                        // The permission kind travels in the fragment arguments,
                                        // which the framework keeps when it recreates the dialog,
                                        // unlike values passed to a constructor.
                                        bundle.putSerializable("PERMISSION_TYPE", PermissionType.PERMISSION_MEDIA)
                                        dialog.arguments = bundle
                                        // The child fragment manager makes the dialog belong to
                                        // the sound fragment, and the tag lets it be found again
                                        // by name.
                                        dialog.show(sound.childFragmentManager, "PERMISSION_DIALOG_FRAGMENT")
                                    }
                                }

                                1 -> {
                                    val sound = fragment as FragmentAlarmSound
                                    val intent = Intent("android.intent.action.RINGTONE_PICKER")
                                    // The picker's type extra is 1 here and 2 in the next row.
                                    // Both rows hide the default and silent entries, so neither is
                                    // offered.
                                    intent.putExtra("android.intent.extra.ringtone.TYPE", 1)
                                    intent.putExtra("android.intent.extra.ringtone.SHOW_DEFAULT", false)
                                    intent.putExtra("android.intent.extra.ringtone.SHOW_SILENT", false)
                                    // The picked sound comes back through the fragment's
                                    // registered launcher, not through this runnable.
                                    sound.fileChooserLauncher.launch(intent)
                                }

                                2 -> {
                                    val sound = fragment as FragmentAlarmSound
                                    val intent = Intent("android.intent.action.RINGTONE_PICKER")
                                    intent.putExtra("android.intent.extra.ringtone.TYPE", 2)
                                    intent.putExtra("android.intent.extra.ringtone.SHOW_DEFAULT", false)
                                    intent.putExtra("android.intent.extra.ringtone.SHOW_SILENT", false)
                                    sound.fileChooserLauncher.launch(intent)
                                }
                            }
                        }
                    }
                }

                // Always dismiss
                popup.window.dismiss()
            }

            else -> {
                // Every type other than 21 lands here and needs a SettingsViewWithSubSwitch
                // receiver and a nullable String argument.
                val view = receiver as SettingsViewWithSubSwitch
                val text = argument as String?

                val empty = text.isNullOrEmpty()
                // GONE removes the label from layout, so a missing subtitle takes no space, and
                // null and empty text are treated alike. Example: a null argument hides the label,
                // while "Fajr" shows it.
                view.labelView.visibility = if (empty) View.GONE else View.VISIBLE
                // The text is assigned even when the label is hidden, so a later visibility change
                // shows exactly the value passed here.
                view.labelView.text = text
            }
        }
    }
}
