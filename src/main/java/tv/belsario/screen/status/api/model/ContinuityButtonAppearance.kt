/*
 * Value types for the continuity button's two looks. The settled look holds an icon mode and a
 * resource id, and the expanded look adds a message and a timeout. Data classes give value
 * equality and copy.
 */
package tv.belsario.screen.status.api.model

import tv.belsario.screen.status.api.types.ButtonMode
import tv.belsario.screen.status.api.types.IconMode

/**
 * How the continuity button shows a status, settled and expanded.
 */
data class ContinuityButtonAppearance(
    val settledAppearance: SettledAppearance,
    val expandedAppearance: ExpandedAppearance,
    val expandedMode: ButtonMode
) {
    data class SettledAppearance(val iconModeSettled: IconMode, val iconResId: Int)

    data class ExpandedAppearance(
        val iconModeExpanded: IconMode,
        val iconResId: Int,
        val message: String,
        val timeout: Long
    )
}
