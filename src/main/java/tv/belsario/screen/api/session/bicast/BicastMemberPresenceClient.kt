/*
 * Bridges presence notifications from a SyncController to screen API listeners. Construction
 * registers one presence callback. Each incoming event has its member converted to a
 * BelsarioDevice and its join/leave kind translated. The resulting PresenceEventResult goes to
 * every subscriber in subscription order, then is logged. Subscribers live in a plain mutable list
 * with no synchronisation, and getMembers converts the controller's current members on every call.
 */
package tv.belsario.screen.api.session.bicast

import app.mapping.toBelsarioDeviceType
import app.util.AppLogger
import tv.belsario.screen.api.session.common.BelsarioMemberPresenceClient
import tv.belsario.screen.api.session.model.device.BelsarioDevice
import tv.belsario.screen.api.session.model.presence.PresenceEventResult
import tv.belsario.screen.sync.SyncController
import tv.belsario.sync.IChannelProvider
import tv.belsario.sync.presence.Device
import tv.belsario.sync.presence.PresenceEvent

/**
 * SDK wrapper for PresenceClient in order to observe a list of [tv.belsario.screen.api.session.model.presence.PresenceEventResult]
 */
class BicastMemberPresenceClient(private val syncController: SyncController) :
    BelsarioMemberPresenceClient {

    companion object {
        private const val TAG = "BicastMemberPresenceClientImpl"
    }

    /**
     * Callbacks run in insertion order, and a lambda added twice is called twice per event.
     */
    private var subscribers = mutableListOf<(PresenceEventResult) -> Unit>()

    /**
     * Registration happens in the constructor, so events arriving before any subscribe call are
     * converted and logged but reach no one.
     */
    init {
        syncController
            .addPresenceCallback(IChannelProvider.IPresenceCallback {
                onPresenceEvent(it)
            })
    }

    private fun Device.toBelsarioDevice(): BelsarioDevice {
        // Null optional text fields become empty strings, while deviceId passes through unchanged
        // and deviceType goes through the shared mapper.
        return BelsarioDevice(
            deviceId = this.deviceId,
            friendlyName = this.friendlyName ?: "",
            modelName = modelName ?: "",
            modelNumber = modelNumber ?: "",
            manufacturer = manufacturer ?: "",
            deviceType = this.deviceType.toBelsarioDeviceType()
        )
    }

    private fun onPresenceEvent(presenceEvent: tv.belsario.sync.presence.PresenceEventResult?) {
        // A null event is dropped without logging.
        presenceEvent?.let {
            val device = it.member.toBelsarioDevice()

            val event = when (it.event) {
                PresenceEvent.JOIN -> tv.belsario.screen.api.session.model.presence.PresenceEvent.JOIN
                PresenceEvent.LEAVE -> tv.belsario.screen.api.session.model.presence.PresenceEvent.LEAVE
            }

            val presenceEventResult = PresenceEventResult(event, device)
            subscribers.forEach { callback ->
                callback.invoke(presenceEventResult)
            }

            logPresenceChange(presenceEventResult)
        }
    }

    private fun logPresenceChange(presenceEvent: PresenceEventResult) {
        AppLogger.debug(TAG, "PRS-CHNG", presenceEvent.toString())
    }

    //region BelsarioMemberPresenceClient

    override fun subscribe(onPresenceChanged: (PresenceEventResult) -> Unit) {
        AppLogger.debug(TAG, "PRS-SUB", "")
        subscribers.add(onPresenceChanged)
    }

    override fun unsubscribe(onPresenceChanged: (PresenceEventResult) -> Unit) {
        AppLogger.debug(TAG, "PRS-UNSUB", "")
        // Only the first entry equal to the given callback is removed, so pass the same instance
        // that was subscribed.
        subscribers.remove(onPresenceChanged)
    }

    override fun getMembers(): List<BelsarioDevice> {
        return syncController.getMembers().map {
            it.toBelsarioDevice()
        }
    }
    //endregion
}
