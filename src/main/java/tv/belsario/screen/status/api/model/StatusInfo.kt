package tv.belsario.screen.status.api.model

/**
 * Details of a continuity status; categories extend it.
 */
open class StatusInfo
