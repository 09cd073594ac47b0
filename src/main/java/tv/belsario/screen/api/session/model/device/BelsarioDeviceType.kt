/*
 * Names the device kinds in the session's device model, UNKNOWN included.
 */
package tv.belsario.screen.api.session.model.device

enum class BelsarioDeviceType { ANDROID_MOBILE, IOS, UNKNOWN }
