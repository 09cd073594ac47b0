/*
 * Tracks which devices are present in a bicast session and reports it as a continuity status. The
 * init block hooks session state changes so that presence events are followed only while the
 * session is connected. Each join or leave re-reads the member list, stores a new status and
 * pushes it to every registered callback. The stored status is not connected until the first
 * presence event arrives.
 */
package tv.belsario.screen.api.session.bicast.status

import android.annotation.SuppressLint
import android.util.Log
import app.util.AppLogger
import tv.belsario.screen.api.session.bicast.BelsarioBicastSessionManager
import tv.belsario.screen.api.session.model.presence.PresenceEvent
import tv.belsario.screen.api.session.model.presence.PresenceEventResult
import tv.belsario.screen.status.api.BelsarioContinuityStatus
import tv.belsario.screen.status.api.BelsarioContinuityStatusProvider
import tv.belsario.screen.sync.SyncController
import tv.belsario.utils.Logger

@SuppressLint("LongLogTag")
class ConnectionStatusProvider(
    private val sessionManager: BelsarioBicastSessionManager
) : BelsarioContinuityStatusProvider {

    companion object {
        private const val TAG = "ConnectionStatusProvider"
    }

    /**
     * Held in a set, so adding the same lambda instance twice registers it only once, and
     * unsubscribe removes a callback only when given that same instance.
     */
    private val callbacks = mutableSetOf<(BelsarioContinuityStatus) -> Unit>()
    /**
     * A session disconnect alone does not reset this, because the state listener only unsubscribes
     * from presence events.
     */
    private var currentStatus: BelsarioContinuityStatus = BicastNotConnectedStatus()

    init {
        sessionManager.addSessionStateListener { state ->
            AppLogger.debug(TAG, "SESSION_STATE", "State changed: ${state}")
            // Presence events are followed while the session is connected and dropped when it disconnects
            when (state) {
                SyncController.SESSION_CONNECTED -> {
                    sessionManager.session?.memberPresenceClient?.subscribe(presenceListener)
                }
                SyncController.SESSION_DISCONNECTED -> {
                    sessionManager.session?.memberPresenceClient?.unsubscribe(presenceListener)
                }
            }
        }
    }

    private val presenceListener: (PresenceEventResult) -> Unit = { result ->
        AppLogger.debug(TAG, "PRESENCE", "${result.event} - ${result.device.friendlyName}")
        when (result.event) {
            PresenceEvent.JOIN -> {
                // The status is built from the full member list read after the event, not from the
                // single device in the result. A missing session or client yields an empty list.
                val joinedMembers = sessionManager.session?.memberPresenceClient?.getMembers() ?: listOf()
                Log.d(TAG, "Members after join: ${joinedMembers}")
                updateStatus(BicastConnectedStatus(connectedDevices = joinedMembers))
            }
            PresenceEvent.LEAVE -> {
                val currentMembers = sessionManager.session?.memberPresenceClient?.getMembers() ?: listOf()
                Log.d(TAG, "Members after leave: ${currentMembers}")
                // An empty list after a leave, such as the only member leaving, switches back to
                // not connected. Otherwise the remaining members are reported.
                if (currentMembers.isEmpty())
                    updateStatus(BicastNotConnectedStatus())
                else
                    updateStatus(BicastConnectedStatus(connectedDevices = currentMembers))
            }
        }
    }

    override fun subscribe(callback: (BelsarioContinuityStatus) -> Unit) {
        AppLogger.debug(TAG, "SUB_ADD", "Adding callback")
        callbacks.add(callback)
    }

    override fun unsubscribe(callback: (BelsarioContinuityStatus) -> Unit) {
        AppLogger.debug(TAG, "SUB_REM", "Removing callback")
        callbacks.remove(callback)
    }

    override fun getCurrentStatus(): BelsarioContinuityStatus {
        AppLogger.debug(TAG, "GET_CURR", currentStatus.status)
        return currentStatus
    }

    private fun updateStatus(newStatus: BelsarioContinuityStatus) {
        AppLogger.debug(TAG, "STAT_CHG", "${currentStatus.status} -> ${newStatus.status}")
        // The stored status is replaced before callbacks run, so a callback that calls
        // getCurrentStatus sees the new value.
        currentStatus = newStatus
        notifyCallbacks(newStatus)
    }

    private fun notifyCallbacks(status: BelsarioContinuityStatus) {
        AppLogger.debug(TAG, "NOTIFY", "Notifying ${callbacks.size} callbacks")
        callbacks.forEach { callback ->
            try {
                callback.invoke(status)
            } catch (e: Exception) {
                Logger.e(TAG, "[CALLBACK_ERR] Failed to notify callback", e)
            }
        }
    }
}
