package app.location;

import android.media.MediaPlayer;

import app.audio.AdhanPlayer;
import app.audio.PlaybackState;
import app.event.EventViewModel;

/**
 * The kind decides the target's type; a target of another type throws ClassCastException.
 */
public final class TaskRunnable implements ub.a_2 {
    public final int kind;
    public final Object target;

    public TaskRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    AutoLocationManager manager = (AutoLocationManager) this.target;
                    LocationRepository repository = manager.repository;
                    // This cancels the source set by CurrentLocationRequester kind 0. It is null
                    // until such a request runs, and errors from cancelling are ignored.
                    try {
                        x5.b_2 tokenSource = repository.cancellationTokenSource;
                        if (tokenSource != null) {
                            tokenSource.a();
                        }
                    } catch (Exception e) {}
                    return;
                }
            case 1:
                {
                    EventViewModel viewModel = (EventViewModel) this.target;
                    viewModel.completed.j(Boolean.TRUE);
                    return;
                }
            default:
                {
                    AdhanPlayer player = (AdhanPlayer) this.target;
                    // State turns paused before the player is touched. The field is read again
                    // before seeking, so a player cleared in between is skipped. Seeking to 0
                    // makes the next start replay from the beginning.
                    player.state.h(PlaybackState.STATE_PAUSED);
                    MediaPlayer mediaPlayer = player.mediaPlayer;
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    MediaPlayer rewindPlayer = player.mediaPlayer;
                    if (rewindPlayer != null) {
                        rewindPlayer.seekTo(0);
                    }
                    return;
                }
        }
    }
}
