package tv.belsario.screen.status.api

/**
 * Gives a current continuity status and tells its subscribers of each change.
 */
interface BelsarioContinuityStatusProvider {
    fun subscribe(callback: (BelsarioContinuityStatus) -> Unit)
    fun unsubscribe(callback: (BelsarioContinuityStatus) -> Unit)
    fun getCurrentStatus(): BelsarioContinuityStatus
}
