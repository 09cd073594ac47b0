package tv.belsario.screen.status.api

import tv.belsario.screen.status.api.model.ContinuityButtonAppearance
import tv.belsario.screen.status.api.model.StatusInfo
import tv.belsario.screen.status.api.types.ClickAction

/**
 * A status shown by the continuity button, with the modal layout it opens.
 */
interface BelsarioContinuityStatus {
    val status: String
    val extendedStatus: String
    val statusInfo: StatusInfo
    val clickAction: ClickAction
    val statusNotification: Int
    val statusModal: Int
    val buttonAppearance: ContinuityButtonAppearance

    fun equals(other: BelsarioContinuityStatus): Boolean
    fun clone(overrides: Map<String, Any>): BelsarioContinuityStatus
}
