package tv.belsario.screen.api.session.common

import tv.belsario.screen.api.session.model.device.BelsarioDevice
import tv.belsario.screen.api.session.model.presence.PresenceEventResult

/**
 * Follows the phones that join and leave a session.
 */
interface BelsarioMemberPresenceClient {
    fun subscribe(onPresenceChanged: (PresenceEventResult) -> Unit)
    fun unsubscribe(onPresenceChanged: (PresenceEventResult) -> Unit)
    fun getMembers(): List<BelsarioDevice>
}
