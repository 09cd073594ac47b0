package tv.belsario.screen.api.session

/**
 * Told of the sync session's state: 1 = disconnected, 2 = connecting, 3 = connected.
 */
fun interface SessionStateListener {
    fun onSessionStateChanged(sessionState: Int)
}
