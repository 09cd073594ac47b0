package tv.belsario.screen.api.session.bicast

import tv.belsario.screen.api.session.common.BelsarioMemberPresenceClient
import tv.belsario.screen.sync.SyncController

/**
 * A connected bicast session: the phones on it are followed by its member presence client.
 */
class BelsarioBicastSession(syncController: SyncController) {
    val memberPresenceClient: BelsarioMemberPresenceClient = BicastMemberPresenceClient(syncController)
}
