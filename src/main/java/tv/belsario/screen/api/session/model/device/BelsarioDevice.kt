package tv.belsario.screen.api.session.model.device

/**
 * A phone in the session.
 */
data class BelsarioDevice(
    val deviceId: String,
    val friendlyName: String,
    val modelName: String,
    val modelNumber: String,
    val manufacturer: String,
    val deviceType: BelsarioDeviceType
)
