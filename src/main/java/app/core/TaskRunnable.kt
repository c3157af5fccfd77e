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
import androidx.fragment.app.i_2
import androidx.fragment.app.j_2
import androidx.fragment.app.z1_2
import androidx.work.impl.workers.ConstraintTrackingWorker
import base.BaseFragment
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.internal.ads.s61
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
import utils.ActivityUtils
import java.util.Random
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import kotlin.math.max

/**
 * Runs one of several unrelated actions chosen by type. The meaning of receiver and argument
 * depends on type, and each branch casts them directly, so a mismatched pair throws
 * ClassCastException when run() is called.
 */
class TaskRunnable : Runnable {

    val type: Int
    val receiver: Any?
    val argument: Any?

    // --- Constructors ---

    constructor(executor: SerialExecutor, task: Runnable) : this(8, executor, task)

    /**
     * Callers must pass a receiver and argument whose classes match the branch for this type. The
     * two-argument constructor always uses type 8.
     */
    constructor(type: Int, receiver: Any?, argument: Any?) {
        this.type = type
        this.receiver = receiver
        this.argument = argument
    }

    override fun run() {
        when (type) {
            0 -> {
                val executor = receiver as SerialExecutor
                val task = argument as Runnable
                try {
                    task.run()
                } finally {
                    executor.scheduleNext()
                }
            }

            1 -> {
                val flow = receiver as s61
                flow.q(argument as Typeface?)
            }

            3 -> {
                val transitionInfo: i_2 = receiver as j_2
                val operation: z1_2 = argument as z1_2
                transitionInfo.a()
                // The message is built only when verbose logging is enabled.
                if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
                    "Transition for operation $operation has completed".also {
                        Log.v("FragmentManager", it)
                    }
                }
            }

            5 -> {
                // Strict Mode Penalty
                val tag = receiver as String?
                val violation = argument as j1.j_2

                val policy = j1.c_2.a
                // The violation is logged before it is rethrown, so its stack trace reaches the
                // log even though the throw ends this thread.
                Log.e(
                    "FragmentStrictMode",
                    "Policy violation with PENALTY_DEATH in $tag",
                    violation
                )
                throw violation
            }

            6 -> {
                val context = argument as Context

                val handler: Handler
                // From API 28 the handler is built through y1.h_2.a, otherwise as a plain Handler.
                // Both post to the main looper.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    handler = y1.h_2.a(Looper.getMainLooper())
                } else {
                    handler = Handler(Looper.getMainLooper())
                }

                // nextInt(1000) gives 0..999, so the delay is 5000..5999 ms. For example, a draw
                // of 420 gives 5420 ms.
                val delay = (Random().nextInt(max(1000, 1)) + 5000).toLong()

                val task = y1.e_2(
                    context,
                    0
                )

                handler.postDelayed(task, delay)
            }

            7-> {
                val db = receiver as a2.q_2
                val tables = argument as Array<String>

                val m = db.b

                synchronized (m.j) {
                    val iterator = m.j.iterator()
                    while (true) {
                        if (!iterator.hasNext()) {
                            break
                        }

                        val entry = iterator.next() as Map.Entry<*, *>
                        val (key, value) = entry
                        val observer = key as a2.n_2
                        val wrapper = value as a2.k_2
                    }
                }
            }

            // Same behaviour as type 0: the next task is scheduled even if this one throws.
            8 -> {
                val task = argument as Runnable
                val executor = receiver as SerialExecutor
                try {
                    task.run()
                } finally {
                    executor.scheduleNext()
                }
            }

            9 -> {
                val holder = receiver as n2.k0_2
                val future = argument as g7.a_2

                val state = holder.N.x
                // The future is cancelled with interruption only when the state is x2.a_2.
                // Otherwise nothing happens.
                if (state is x2.a_2) {
                    future.cancel(true)
                }
            }

            10 -> {
                val bridge = receiver as o2.d_2

                val token = argument as n2.x_2
                val callback = bridge.c as n2.e0_2
                callback.a(token, 3)
            }

            11 -> {
                val listeners = receiver as List<s2.b_2>
                val notifier = argument as t2.f_2

                for (listener in listeners) {
                    listener.a(notifier.e)
                }
            }

            12 -> {
                val wrapper = receiver as w2.r_2
                val future = argument as x2.j_2

                val state = wrapper.x.x
                // Foreground info is requested only when the state is not x2.a_2. Otherwise the
                // future is cancelled with interruption.
                if (state !is x2.a_2) {
                    future.k(wrapper.A.getForegroundInfoAsync())
                } else {
                    future.cancel(true)
                }
            }

            13 -> {
                val worker = receiver as ConstraintTrackingWorker
                val future = argument as g7.a_2

                // D is read under C's lock, so choosing between i and k cannot interleave with
                // other code that holds C.
                synchronized(worker.C) {
                    if (worker.D) {
                        worker.E.i(m2.n_2())
                    } else {
                        worker.E.k(future)
                    }
                }
            }

            14 -> {
                val service: JobService = receiver as JobInfoSchedulerService
                val params = argument as JobParameters

                // false means the job is reported done and is not rescheduled.
                service.jobFinished(params, false)
            }

            15 -> {
                val deferredProvider = receiver as n7.r_2
                val provider = argument as j8.c_2?
                if (deferredProvider.b !== n7.r_2.d) {
                    throw IllegalStateException("provide() can be called only once.")
                }

                var listener: j8.a_2?
                synchronized(deferredProvider) {
                    listener = deferredProvider.a
                    deferredProvider.a = null
                    deferredProvider.b = provider
                }
                listener!!.e(provider)
            }

            16 -> {
                val deferredSet = receiver as n7.p_2
                val provider = argument as j8.c_2?
                synchronized(deferredSet) {
                    // Until b is set, providers are only queued in a. After that they are resolved
                    // at once with get(), where a null provider throws.
                    if (deferredSet.b == null) {
                        deferredSet.a.add(provider)
                    } else {
                        deferredSet.b.add(provider!!.get())
                    }
                }
            }

            18 -> {
                val priorityTask = receiver as o7.a_2
                val command = argument as Runnable
                // The priority and any thread policy apply to the current thread and stay in
                // effect after command returns.
                android.os.Process.setThreadPriority(priorityTask.z)
                priorityTask.A?.let {
                    android.os.StrictMode.setThreadPolicy(it)
                }
                command.run()
            }

            19 -> {
                val pending = receiver as Callable<*>
                val taskResult = argument as j5.g_2
                try {
                    // A result goes to i and an exception thrown by call() goes to j, so the
                    // completer is settled either way.
                    val result = pending.call()
                    val completer: s.h_2 = taskResult.y as o7.g_2
                    completer.i(result)
                } catch (e: Exception) {
                    val completer: s.h_2 = taskResult.y as o7.g_2
                    completer.j(e)
                }
            }

            20 -> {
                val sender = receiver as y7.c_2
                val latch = argument as CountDownLatch

                try {
                    val transport = sender.h
                    val priority = r3.c_2.HIGHEST

                    // Only a u3.o_2 transport is sent, at HIGHEST priority. Any other transport is
                    // just logged when WARN is loggable.
                    if (transport is u3.o_2) {
                        val context = transport.a
                            .c(priority)
                        u3.q_2.a().d.a(context, 1)
                    } else {
                        val tag = n2.i0_2
                            .D("ForcedSender")

                        if (Log.isLoggable(tag, Log.WARN)) {
                            Log.w(
                                tag,
                                String.format("Expected instance of `TransportImpl`, got `%s`.", transport)
                            )
                        }
                    }
                } catch (e: SQLException) {
                    // Ignored; the latch is still released below
                }
                latch.countDown()
            }

            21 -> {
                val popup = receiver as TablePopup
                val p1 = argument as View

                // With no selection listener the click only closes the popup.
                if (popup.listener != null) {
                    // The row position comes from the clicked view's tag. It must be an Int set
                    // when the rows were built, or this cast throws.
                    val position = p1.tag as Int

                    val listener = popup.listener as SelectionListener

                    val listener1 = listener as SettingsActionListener

                    val target = listener1.i
                    val fragment: AnimatedFragment = listener1.fragment

                    // target picks the setting: 1 is the juristic method, 2 is midnight, 0 is high
                    // latitude and anything else is alarm sound. A position with no case saves
                    // nothing.
                    when (target) {
                        1 -> {
                            when (position) {
                                0 -> {
                                    val settings = fragment as FragmentCalculationSettings
                                    val defaultIndex = FragmentCalculationSettings.DEFAULT_INDEX
                                    // The label is set after the new value is stored, so the row
                                    // shows what was saved.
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
                            when (position) {
                                0 -> {
                                    val sound = fragment as FragmentAlarmSound
                                    val checker = sound.viewModel.permissionChecker as PermissionChecker
                                    // From API 33, audio access is checked with READ_MEDIA_AUDIO
                                    // instead of READ_EXTERNAL_STORAGE.
                                    val permission = if (Build.VERSION.SDK_INT >= 33) {
                                        "android.permission.READ_MEDIA_AUDIO"
                                    } else {
                                        "android.permission.READ_EXTERNAL_STORAGE"
                                    }
                                    // 0 is PERMISSION_GRANTED. Without the permission the dialog
                                    // is shown only while the activity is active, otherwise the
                                    // click does nothing.
                                    if (androidx.core.content.ContextCompat.checkSelfPermission(checker.context, permission) == 0) {
                                        sound.launchSoundPicker()
                                    } else if (app.geo.isResumed(sound.activity)) {
                                        // Ask for the media permission first
                                        val dialog = PermissionDialogFragment()
                                        val bundle = Bundle()
                                        bundle.putSerializable("PERMISSION_TYPE", PermissionType.PERMISSION_MEDIA)
                                        dialog.arguments = bundle
                                        dialog.show(sound.childFragmentManager, "PERMISSION_DIALOG_FRAGMENT")
                                    }
                                }

                                1 -> {
                                    val sound = fragment as FragmentAlarmSound
                                    val intent = Intent("android.intent.action.RINGTONE_PICKER")
                                    // Type 1 lists ringtones and type 2 lists notification sounds.
                                    // The default and silent entries are hidden from the picker.
                                    intent.putExtra("android.intent.extra.ringtone.TYPE", 1)
                                    intent.putExtra("android.intent.extra.ringtone.SHOW_DEFAULT", false)
                                    intent.putExtra("android.intent.extra.ringtone.SHOW_SILENT", false)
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
                // Every type without its own branch lands here, including 2, 4 and 17, so those
                // must carry a SettingsViewWithSubSwitch and a String?.
                val view = receiver as SettingsViewWithSubSwitch
                val text = argument as String?

                val empty = text.isNullOrEmpty()
                // A null or empty text uses GONE, so the sub label takes no layout space instead
                // of leaving a blank line.
                view.labelView.visibility = if (empty) View.GONE else View.VISIBLE
                view.labelView.text = text
            }
        }
    }
}
