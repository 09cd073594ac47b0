package tv.belsario.screen.api.session.model.presence

import tv.belsario.screen.api.session.model.device.BelsarioDevice

/**
 * A phone that joined or left the session.
 */
data class PresenceEventResult(val event: PresenceEvent, val device: BelsarioDevice)
