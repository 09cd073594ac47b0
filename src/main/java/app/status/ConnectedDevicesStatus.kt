package app.status

import tv.belsario.screen.api.session.model.device.BelsarioDevice
import tv.belsario.screen.status.api.model.StatusInfo

/**
 * Custom Diagnostics Category - Connected Devices
 */
class ConnectedDevicesStatus(val connectedDevices: List<BelsarioDevice>) : StatusInfo()
