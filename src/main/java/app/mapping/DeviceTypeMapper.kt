/*
 * Translates a sync-layer DeviceType into the same-named BelsarioDeviceType; the when expression
 * must cover every constant to compile.
 */
package app.mapping

import tv.belsario.screen.api.session.model.device.BelsarioDeviceType
import tv.belsario.sync.presence.DeviceType

/**
 * Map [DeviceType] to [BelsarioDeviceType]
 */
fun DeviceType.toBelsarioDeviceType() = when (this) {
    DeviceType.ANDROID_MOBILE -> BelsarioDeviceType.ANDROID_MOBILE
    DeviceType.IOS -> BelsarioDeviceType.IOS
    DeviceType.UNKNOWN -> BelsarioDeviceType.UNKNOWN
}
