/*
 * Represents the continuity button's state while casting has connected devices. It reports a fixed
 * "Connected" status, uses the connected cast icon in both button appearances, and opens the
 * connected-cast layout as a modal on click. The device list is carried only inside statusInfo.
 * equals looks only at the two status strings, and clone rebuilds the object from statusInfo's
 * devices.
 */
package tv.belsario.screen.api.session.bicast.status

import app.status.ConnectedDevicesStatus
import tv.belsario.screen.R
import tv.belsario.screen.api.session.model.device.BelsarioDevice
import tv.belsario.screen.status.api.BelsarioContinuityStatus
import tv.belsario.screen.status.api.model.ContinuityButtonAppearance
import tv.belsario.screen.status.api.types.ButtonMode
import tv.belsario.screen.status.api.types.ClickAction
import tv.belsario.screen.status.api.types.IconMode

/**
 * connectedDevices is handed straight to ConnectedDevicesStatus for statusInfo; no other member
 * here reads it.
 */
class BicastConnectedStatus(
    val connectedDevices: List<BelsarioDevice>
) : BelsarioContinuityStatus {

    override val status: String = "Connected"
    override val extendedStatus: String = "Unknown"

    override val statusInfo = ConnectedDevicesStatus(connectedDevices)
    override val clickAction: ClickAction = ClickAction.ShowModal
    override var statusNotification: Int = 0
        private set
    override val statusModal: Int = R.layout.layout_cast_connected
    /**
     * The settled and expanded forms share the connected icon; the expanded form adds the
     * "Connected" message with a 3_000L timeout, while expandedMode stays Settled.
     */
    override val buttonAppearance = ContinuityButtonAppearance(
        settledAppearance = ContinuityButtonAppearance.SettledAppearance(
            iconModeSettled = IconMode.Simple,
            iconResId = R.drawable.vzb_cast_icon_connected
        ),
        expandedAppearance = ContinuityButtonAppearance.ExpandedAppearance(
            iconModeExpanded = IconMode.Simple,
            iconResId = R.drawable.vzb_cast_icon_connected,
            message = "Connected",
            timeout = 3_000L
        ),
        expandedMode = ButtonMode.Settled
    )

    /**
     * Only status and extendedStatus are compared, so two instances with different device lists
     * count as equal, as does any other status reporting "Connected" and "Unknown".
     */
    override fun equals(other: BelsarioContinuityStatus): Boolean {
        return this.status == other.status && this.extendedStatus == other.extendedStatus
    }

    /**
     * The overrides map is ignored; the copy is built from statusInfo.connectedDevices, so it
     * keeps the same devices.
     */
    override fun clone(overrides: Map<String, Any>): BelsarioContinuityStatus {
        return BicastConnectedStatus(statusInfo.connectedDevices)
    }

    /**
     * The devices and statusInfo are left out of this text.
     */
    override fun toString(): String {
        return "BicastConnectedStatus(" +
                "status='${status}', " +
                "extendedStatus='${extendedStatus}', " +
                "buttonAppearance = ${buttonAppearance}, " +
                "clickAction=${clickAction}, " +
                "statusNotification=${statusNotification}, " +
                "statusModal=${statusModal}" +
                ")"
    }
}
