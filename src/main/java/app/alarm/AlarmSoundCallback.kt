/*
 * Handles the result of picking an alarm sound for FragmentAlarmSound. For kind 0 it stores the
 * picked sound as the custom sound and puts a fresh row for it at the top of the custom list,
 * replacing any row with the same name. For any other kind it shows a long file-not-found toast
 * and ignores its argument.
 */
package app.alarm

import android.widget.Toast
import androidx.core.view.children
import app.settings2.SoundFileSettingsView
import com.welredex.islamprayertime.R
import com.welredex.settings.alarms.FragmentAlarmSound

class AlarmSoundCallback(
    val fragment : FragmentAlarmSound,
    val kind: Int,
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (kind) {

            0 ->  {
                @Suppress("UNCHECKED_CAST")
                val soundTag = (p1 as Pair<String, android.net.Uri>)
                val soundName = soundTag.first

                FragmentAlarmSound.setCustomSound(fragment, soundName)
                val soundFileView = fragment.createSoundView(soundTag)
                val soundViews = fragment.layoutCustomList
                    .children
                    .filterIsInstance<SoundFileSettingsView>()
                    .toList()
                for (view in soundViews) {
                    if (view.soundTag!!.first == soundName) {
                        fragment.layoutCustomList.removeView(
                            view
                        )
                    }
                }
                fragment.layoutCustomList.addView(soundFileView, 0)
                fragment.updateCustomHeaderVisibility()
                fragment.updateCustomSoundSelection()
            }

            else ->  {
                Toast.makeText(
                    fragment.requireContext(),
                    fragment.getString(R.string.file_not_found),
                    Toast.LENGTH_LONG
                ).show()
            }

        }
    }

}
