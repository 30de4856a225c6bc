package lol.simeon.humanoid.api.navigation

/**
 * Represents an in-flight or completed navigation request.
 */
interface NavigationTask {
    val status: NavigationStatus
    val outcome: NavigationOutcome?
    fun cancel(): Boolean
    /**
     * Suspends the caller and, unlike the outcome property, never returns null.
     */
    suspend fun awaitCompletion(): NavigationOutcome
}
