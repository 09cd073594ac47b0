/*
 * Icon modes; Simple is the only one defined.
 */
package tv.belsario.screen.status.api.types

enum class IconMode { Simple }
