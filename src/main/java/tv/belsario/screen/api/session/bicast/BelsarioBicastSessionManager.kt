/*
 * Mirrors a SyncController's session state. initialize stores the controller, copies its current
 * state and registers a listener. After that, each reported state is stored, and on connect or
 * disconnect a session is created or cleared and registered SessionStateListeners are notified on
 * the main thread. Construction also adds a connection status provider, built with this manager,
 * to the continuity status manager.
 */
package tv.belsario.screen.api.session.bicast

import android.os.Handler
import android.os.Looper
import app.util.AppLogger
import tv.belsario.screen.api.session.SessionStateListener
import tv.belsario.screen.api.session.bicast.status.ConnectionStatusProvider
import tv.belsario.screen.status.api.BelsarioContinuityStatusManager
import tv.belsario.screen.sync.SyncController

/**
 * Session Manager for bicasting
 */
class BelsarioBicastSessionManager {

    companion object {
        private const val TAG = "VZBSDK_BelsarioBicastSessionManager"
    }

    private val listeners: MutableList<SessionStateListener> = mutableListOf()

    val connectionStatusProvider = ConnectionStatusProvider(this)

    var session: BelsarioBicastSession? = null

    private var syncController: SyncController? = null

    fun addSessionStateListener(listener: SessionStateListener) {
        AppLogger.debug(TAG, "ADD-ST-LSTN", "")
        listeners.add(listener)
    }

    fun removeSessionStateListener(listener: SessionStateListener) {
        AppLogger.debug(TAG, "RMV-ST-LSTN", "")
        listeners.remove(listener)
    }

    // 1 = disconnected, 2 = connecting, 3 = connected
    var sessionState: Int = SyncController.SESSION_DISCONNECTED

    fun isConnecting(): Boolean {
        return (sessionState == SyncController.SESSION_CONNECTING)
    }

    fun isConnected(): Boolean {
        return (sessionState == SyncController.SESSION_CONNECTED)
    }

    fun initialize(syncController: SyncController) {
        AppLogger.debug(TAG, "INIT", "")
        this.syncController = syncController

        // Copying the current state means isConnected and isConnecting are correct before any
        // change is reported.
        sessionState = syncController.getSessionState()
        syncController.addSessionStateListener(sessionStateListener)
    }

    private fun handleSessionState(sessionState: Int) {
        this.sessionState = sessionState

        // A connecting state is only stored; no session change or notification follows.
        when (sessionState) {
            SyncController.SESSION_CONNECTED -> {
                AppLogger.debug(TAG, "CNCT-SUCS", "syncController = $syncController")
                // A session is only created if initialize has set a controller; otherwise
                // listeners are not told of the connect.
                syncController?.let {
                    session = BelsarioBicastSession(it)
                    // Listeners are called later on the main looper, so they may run after
                    // sessionState has changed again; they receive the fixed constant, not the
                    // current state.
                    Handler(Looper.getMainLooper()).post {
                        notifyConnected()
                    }
                }
            }
            SyncController.SESSION_DISCONNECTED -> {
                AppLogger.debug(TAG, "DCNT", "")
                session = null
                Handler(Looper.getMainLooper()).post {
                    notifyDisconnected()
                }
            }
            else -> {}
        }
    }

    private fun notifyConnected() {
        listeners.forEach {
            it.onSessionStateChanged(SyncController.SESSION_CONNECTED)
        }
    }

    private fun notifyDisconnected() {
        listeners.forEach {
            it.onSessionStateChanged(SyncController.SESSION_DISCONNECTED)
        }
    }

    /**
     * Initialized during construction, so it is already set when initialize registers it.
     */
    private val sessionStateListener = SessionStateListener { sessionState ->
        handleSessionState(sessionState)
    }

    init {
        BelsarioContinuityStatusManager.getInstance().addProvider(connectionStatusProvider)
    }
}
