/*
 * Plays one adhan or alert sound at a time through a single MediaPlayer on the music stream. A
 * caller first loads a sound with playUri or playRawResource. Each of these begins by calling
 * releasePlayer and then prepares a new player, falling back to other sounds when loading throws.
 * Only after that does startPlayback start the audio, arm a one-shot cutoff timer and publish
 * STATE_PLAYING. Natural completion, the timer and the next load all end in releasePlayer, which
 * tears the player down, restores any stream volume changed by applyVolume and publishes
 * STATE_PAUSED.
 */
package app.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri

import com.welredex.islamprayertime.R
import config.AppConfig
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import reporting.ErrorReporter

import java.util.Objects
import java.util.concurrent.TimeUnit

/**
 * Holds mutable playback state with no locking. The load methods and releasePlayer touch it
 * directly, and the timer callback is moved to the main thread before it calls releasePlayer.
 */
class AdhanPlayer(
    val context: Context,
) {
    /**
     * Fetched once at construction; every volume read and write in this class targets
     * STREAM_MUSIC.
     */
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Null before the first load, after releasePlayer, and when no sound could be loaded at all;
     * startPlayback does nothing while it is null.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * Holds the stream volume from before the first applyVolume call with a value. It is non-null
     * only until releasePlayer writes it back, or until applyVolume(null) drops it without
     * restoring.
     */
    var savedVolume: Int? = null

    // Current playback source.
    var currentUri: Uri? = null
    /**
     * Each load starts with releasePlayer, which clears both fields, and then sets only its own
     * field, so at most one of currentUri and currentResId is non-null. Each records the requested
     * source even when a fallback sound was loaded instead.
     */
    var currentResId: Int? = null

    // Disposable of the playback timer.
    var timerDisposable: Disposable = Disposable.empty()

    // Publishes the current playback state.
    val playbackState: BehaviorSubject<PlaybackState> = BehaviorSubject.createDefault(PlaybackState.STATE_PAUSED)

    // Sets the music stream volume on a 0-10 scale, remembering the volume that was set before.
    fun applyVolume(volume: Int?) {
        // A null volume leaves the stream untouched and forgets any saved level, so releasePlayer
        // will not restore anything afterwards.
        if (volume == null) {
            savedVolume = null
            return
        }
        // Only the first call since the last release captures the level, so repeated calls still
        // restore the pre-playback volume rather than an intermediate one.
        if (savedVolume == null) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        }
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Maps the 0-10 scale linearly onto the device range and truncates. With volume 7 and a
        // maximum of 15, 0.7 * 15 = 10.5 becomes index 10; volume 10 gives the maximum and 0 gives
        // 0.
        val targetVolume = (volume / 10.0 * maxVolume).toInt()
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0)
    }

    /**
     * Can run when nothing is loaded: the null checks skip release and restore, and STATE_PAUSED
     * is published again, which a BehaviorSubject forwards even if it is already the current
     * value.
     */
    fun releasePlayer() {
        // Dispose the timer before releasing the player.
        timerDisposable.dispose()
        mediaPlayer?.release()
        mediaPlayer = null
        currentUri = null
        currentResId = null
        playbackState.onNext(PlaybackState.STATE_PAUSED)
        // Volume is restored only after the player is gone, and savedVolume is cleared so a second
        // release does not write it again.
        savedVolume?.let {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, it, 0)
            savedVolume = null
        }
    }

    /**
     * Loads and prepares a bundled raw resource without starting it; startPlayback must follow to
     * hear anything.
     */
    fun playRawResource(
        resId: Int,
        volumePercent: Int?,
    ) {
        // Releasing first stops any earlier sound and its timer and restores the volume, so
        // applyVolume below saves the user's own level rather than one set for the previous sound.
        releasePlayer()
        val player: MediaPlayer? =
            try {
                // Raw resources are opened as a descriptor plus a start offset and length inside
                // the package file, so all three values are passed to setDataSource.
                val afd = context.resources.openRawResourceFd(resId)
                MediaPlayer().apply {
                    setAudioAttributes(
                        AudioAttributes
                            .Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build(),
                    )
                    setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                    // prepare is synchronous and blocks the calling thread until the source is
                    // ready. A failure while opening, setting the source or preparing lands in the
                    // catch below.
                    prepare()
                }
            } catch (e: Exception) {
                if (AppConfig.isErrorReportingEnabled(context)) ErrorReporter.getInstance().report(e)
                // MediaPlayer.create returns an already prepared player, or null on failure, and 0
                // is its audio session id argument. The resource used here is fixed and does not
                // depend on resId.
                MediaPlayer
                    .create(
                        context,
                        R.raw.adhan_sunni_nasser,
                        AudioAttributes
                            .Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build(),
                        0,
                    )
            }

        // The resource id and volume are applied only when some player was obtained. When create
        // also returned null, mediaPlayer stays null and the volume is left as it was.
        if (player != null) {
            player.isLooping = false
            currentResId = resId
            applyVolume(volumePercent)
            // On natural end the player releases itself, which restores the volume and publishes
            // STATE_PAUSED without any caller action.
            player.setOnCompletionListener { releasePlayer() }
            mediaPlayer = player
        } else {
            mediaPlayer = null
        }
    }

    /**
     * Same contract as playRawResource, with three tiers: the given URI, then the system default
     * notification sound, then the bundled default_tone.
     */
    fun playUri(
        soundUri: Uri,
        volumePercent: Int?,
    ) {
        releasePlayer()
        val player =
            if (soundUri != Uri.EMPTY) {
                try {
                    MediaPlayer().apply {
                        setAudioAttributes(
                            AudioAttributes
                                .Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .build(),
                        )
                        // Reads through a device-protected storage context, which Android provides
                        // even before the user first unlocks the device after boot.
                        setDataSource(context.createDeviceProtectedStorageContext(), soundUri)
                        prepare()
                    }
                } catch (e: Exception) {
                    if (AppConfig.isErrorReportingEnabled(context)) ErrorReporter.getInstance().report(e)
                    // Fall back to the system default notification sound
                    try {
                        MediaPlayer().apply {
                            setAudioAttributes(
                                AudioAttributes
                                    .Builder()
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .build(),
                            )
                            setDataSource(
                                context.createDeviceProtectedStorageContext(),
                                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                            )
                            prepare()
                        }
                    } catch (fallbackError: Exception) {
                        if (AppConfig.isErrorReportingEnabled(context)) ErrorReporter.getInstance().report(fallbackError)
                        // Last tier. Null here means no player, and the method returns below
                        // without touching any state.
                        MediaPlayer
                            .create(
                                context,
                                R.raw.default_tone,
                                AudioAttributes
                                    .Builder()
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .build(),
                                0,
                            )
                    }
                }
            } else {
                // If URI is empty, use the system default notification sound immediately
                try {
                    MediaPlayer().apply {
                        setAudioAttributes(
                            AudioAttributes
                                .Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .build(),
                        )
                        setDataSource(
                            context.createDeviceProtectedStorageContext(),
                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        )
                        prepare()
                    }
                } catch (e: Exception) {
                    if (AppConfig.isErrorReportingEnabled(context)) ErrorReporter.getInstance().report(e)
                    MediaPlayer
                        .create(
                            context,
                            R.raw.default_tone,
                            AudioAttributes
                                .Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .build(),
                            0,
                        )
                }
            }

        // MediaPlayer.create gives null when even the bundled tone fails; nothing plays then.
        if (player == null) return
        player.isLooping = false
        currentUri = soundUri
        applyVolume(volumePercent)
        player.setOnCompletionListener { releasePlayer() }
        // Assigned last, after the listener is attached, so startPlayback only ever sees a fully
        // configured player.
        mediaPlayer = player
    }

    /**
     * Starts the loaded player. Without a prior successful load nothing happens, no timer is armed
     * and the state stays STATE_PAUSED.
     */
    fun startPlayback() {
        mediaPlayer?.let { mp ->
            mp.start()

            // Dispose any previous timer before starting a new one.
            timerDisposable.dispose()

            val unit = TimeUnit.MINUTES
            val scheduler = Schedulers.computation()
            Objects.requireNonNull(unit, "unit is null")
            Objects.requireNonNull(scheduler, "scheduler is null")
            // Playback is cut off after MAX_PLAYBACK_MINUTES.
            val timerObservable = Observable.timer(MAX_PLAYBACK_MINUTES, unit, scheduler).subscribeOn(scheduler)

            // Observable.timer emits once after the delay on the computation scheduler, and
            // observeOn moves the callback to the main thread. There releasePlayer stops the sound
            // even if it has not finished. Errors here are reported without the AppConfig check
            // used by the load paths.
            timerDisposable =
                timerObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { releasePlayer() },
                    { ErrorReporter.getInstance().report(it) },
                )
            // Published after the timer is armed. A later releasePlayer from completion, timeout
            // or a new load sends STATE_PAUSED.
            playbackState.onNext(PlaybackState.STATE_PLAYING)
        }
    }

    companion object {
        /** The longest an adhan or tone plays (the original length was lost; an adhan runs a few minutes). */
        const val MAX_PLAYBACK_MINUTES = 10L
    }
}
