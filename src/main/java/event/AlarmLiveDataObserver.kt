/*
 * Reacts to the alarm screen's LiveData values in one of two ways, chosen by kind.
 */
package event

import app.audio.PlaybackState
import com.welredex.islamprayertime.R
import com.welredex.prayerlibrary.ui.event.EventActivity

/**
 * The alarm screen's observers, by kind: 0 shows play or pause on the media button for the
 * playback state, 1 closes the screen once the view model reports it done.
 */
class AlarmLiveDataObserver(val activity: EventActivity, val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            // Only STATE_PLAYING shows pause. Any other state, null included, shows play.
            0 -> activity.buttonPlayPause.setIconResource(
                if (value == PlaybackState.STATE_PLAYING) R.drawable.ic_pause else R.drawable.ic_play
            )
            else -> if (value == true) activity.finishAndRemoveTask()
        }
    }
}
