package tv.belsario.screen.api.messages;

/** The playback state of the current video, as sent to phones. */
public enum PlaybackStatus {
    UNKNOWN,
    BUFFERING,
    PLAYING,
    PAUSED_BY_USER,
    PAUSED_BY_AD,
    FINISHED,
    INTERRUPTED,
    // the player is gone: the SDK drops its adapter
    ZOMBIED
}
