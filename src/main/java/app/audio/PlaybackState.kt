/*
 * Two playback states; the full-screen alarm's view model relays them to its LiveData.
 */
package app.audio

/** Whether the adhan player is playing; published by [AdhanPlayer.playbackState]. */
enum class PlaybackState {
    STATE_PLAYING, STATE_PAUSED
}
