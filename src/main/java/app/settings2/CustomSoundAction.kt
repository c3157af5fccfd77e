/*
 * Handles a tap on a custom sound row, choosing behavior by kind: 0 deletes the custom sound, and
 * any other value selects it and toggles its preview. Both paths reach the screen through
 * holder.host, which must be a SoundFragmentHolder. They read the file name and URI from
 * holder.soundTag. Deletion removes the stored file, clears each prayer and day setting that names
 * it, and drops matching rows from the fragment's custom list before refreshing the header and the
 * selection.
 */
package app.settings2

import androidx.core.view.children
import app.alarm.SoundFragmentHolder
import reporting.ErrorReporter
import app.model.AlarmDay
import app.model.Prayer
import app.model.MediaType
import com.welredex.settings.alarms.FragmentAlarmSound
import java.io.File

class CustomSoundAction(val holder: SoundFileSettingsView, val kind: Int) : Function0<Unit> {

    override fun invoke() {
        when (kind) {
            0 -> perform()
            else -> perform()
        }
    }

    fun perform() {

        when (kind) {
            0 -> {
                holder.host?.let {

                    // soundTag must be non-null whenever host is set; first is the file name and
                    // second the playable URI.
                    val info = holder.soundTag!!
                    val fileName = info.first
                    val fragment = (it as SoundFragmentHolder).fragment
                    val viewModel = fragment.viewModel
                    // The player is released before the file is removed, so a preview of this
                    // sound is not left playing.
                    viewModel.player.releasePlayer()
                    val applicationContext = viewModel.context.applicationContext!!
                    try {
                        // Files live under custom_sound_files in device-protected storage. A
                        // missing file is skipped, and a failure is reported, after which the
                        // cleanup of settings and rows still runs.
                        val directory = File(
                            applicationContext.createDeviceProtectedStorageContext().filesDir,
                            "custom_sound_files"
                        )
                        val file = File(directory, fileName)
                        if (file.exists()) {
                            file.delete()
                        }
                    } catch (e: Exception) {
                        ErrorReporter.getInstance().report(e)
                    }
                    // Clear every alarm setting that still points to the deleted sound
                    val repository = viewModel.alarmRepository
                    for (prayer in Prayer.values()) {
                        for (alarmKind in AlarmDay.values()) {
                            val preferences = repository.settings
                            if (preferences.getAdhanFileName(prayer, alarmKind) == fileName) {
                                preferences.setAdhanFileName(prayer, alarmKind, null)
                            }
                            if (preferences.getReminderToneFileName(prayer, alarmKind) == fileName) {
                                preferences.setReminderToneFileName(prayer, alarmKind, null)
                            }
                        }
                    }
                    // If the deleted file was the selected one, the sound type falls back to
                    // ADHAN.
                    if (viewModel.selectedSoundFile == fileName) {
                        viewModel.setSoundType(MediaType.ADHAN)
                    }
                    // The rows are copied into a list first, because removing views while walking
                    // the live children sequence would disturb the iteration.
                    val soundViews = fragment.layoutCustomList.children
                        .filterIsInstance<SoundFileSettingsView>()
                        .toList()
                    for (soundView in soundViews) {
                        if (soundView.soundTag!!.first == fileName) {
                            fragment.layoutCustomList.removeView(soundView)
                        }
                    }
                    // Header and selection are refreshed only after the rows are gone, so they see
                    // the final list.
                    fragment.updateCustomHeaderVisibility()
                    fragment.updateCustomSoundSelection()
                }
                return
            }
            else -> {
                // An already checked row skips setCustomSound and goes straight to the preview
                // toggle.
                if (!holder.radioButton.isChecked) {
                    val button = holder.radioButton
                    button.isChecked = true
                    holder.host?.let {

                        val info = holder.soundTag!!
                        val fragment = (it as SoundFragmentHolder).fragment
                        FragmentAlarmSound.setCustomSound(fragment, info.first)
                        fragment.updateCustomSoundSelection()
                    }

                }

                holder.host?.let {

                    val info = holder.soundTag!!
                    val viewModel = (it as SoundFragmentHolder).fragment.viewModel
                    val uri = info.second
                    val player = viewModel.player
                    // Tapping the sound that is already playing stops it
                    if (player.currentUri?.path == uri.path) {
                        player.releasePlayer()
                    } else {
                        // Any other sound replaces the current one and plays with the view model's
                        // playback options.
                        player.playUri(uri, viewModel.playbackOptions)
                        player.startPlayback()
                    }
                }
                return
            }
        }
    }
}
