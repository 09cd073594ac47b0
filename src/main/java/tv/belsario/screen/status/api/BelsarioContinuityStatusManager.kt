/*
 * One shared registry of continuity status providers, kept in the order they were added.
 * Duplicates are kept, and getProviders returns a copy that callers cannot use to change the list.
 */
package tv.belsario.screen.status.api

/**
 * Keeps the continuity status providers added to it.
 */
class BelsarioContinuityStatusManager private constructor() {

    companion object {
        private val instance = BelsarioContinuityStatusManager()

        @JvmStatic
        fun getInstance(): BelsarioContinuityStatusManager = instance
    }

    private val providers = mutableListOf<BelsarioContinuityStatusProvider>()

    fun addProvider(provider: BelsarioContinuityStatusProvider) {
        providers.add(provider)
    }

    fun getProviders(): List<BelsarioContinuityStatusProvider> = providers.toList()
}
