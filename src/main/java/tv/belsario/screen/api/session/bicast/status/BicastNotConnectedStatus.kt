/*
 * Represents the continuity button's state when casting has no connection. It reports a fixed
 * "NotConnected" status, uses the not-connected cast icon in both button appearances, and opens
 * the not-connected layout as a modal on click. Apart from the private statusNotification setter,
 * it holds nothing that differs between instances, so equality rests on the status strings and
 * clone simply constructs a new one.
 */
package tv.belsario.screen.api.session.bicast.status

import tv.belsario.screen.R
import tv.belsario.screen.status.api.BelsarioContinuityStatus
import tv.belsario.screen.status.api.model.ContinuityButtonAppearance
import tv.belsario.screen.status.api.model.StatusInfo
import tv.belsario.screen.status.api.types.ButtonMode
import tv.belsario.screen.status.api.types.ClickAction
import tv.belsario.screen.status.api.types.IconMode

class BicastNotConnectedStatus() : BelsarioContinuityStatus {

    override val status: String = "NotConnected"
    override val extendedStatus: String = "Unknown"

    /**
     * A default StatusInfo is used because no device data exists in this state.
     */
    override val statusInfo = StatusInfo()
    override val clickAction: ClickAction = ClickAction.ShowModal
    override var statusNotification: Int = 0
        private set
    override val statusModal: Int = R.layout.layout_cast_not_connected
    /**
     * Both forms use the not-connected icon; the expanded form shows "Not Connected" with a 3_000L
     * timeout, while expandedMode stays Settled.
     */
    override val buttonAppearance = ContinuityButtonAppearance(
        settledAppearance = ContinuityButtonAppearance.SettledAppearance(
            iconModeSettled = IconMode.Simple,
            iconResId = R.drawable.vzb_cast_icon_not_connected
        ),
        expandedAppearance = ContinuityButtonAppearance.ExpandedAppearance(
            iconModeExpanded = IconMode.Simple,
            iconResId = R.drawable.vzb_cast_icon_not_connected,
            message = "Not Connected",
            timeout = 3_000L
        ),
        expandedMode = ButtonMode.Settled
    )

    /**
     * Any status with "NotConnected" and "Unknown" matches, whatever its class.
     */
    override fun equals(other: BelsarioContinuityStatus): Boolean {
        return this.status == other.status && this.extendedStatus == other.extendedStatus
    }

    /**
     * The overrides map is ignored.
     */
    override fun clone(overrides: Map<String, Any>): BelsarioContinuityStatus {
        return BicastNotConnectedStatus()
    }

    /**
     * statusInfo is left out of this text.
     */
    override fun toString(): String {
        return "BicastNotConnectedStatus(" +
                "status='${status}', " +
                "extendedStatus='${extendedStatus}', " +
                "buttonAppearance = ${buttonAppearance}, " +
                "clickAction=${clickAction}, " +
                "statusNotification=${statusNotification}, " +
                "statusModal=${statusModal}" +
                ")"
    }
}
