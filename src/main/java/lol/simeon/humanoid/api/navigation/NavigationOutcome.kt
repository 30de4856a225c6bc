/*
 * Singleton outcomes, one success plus seven failure or cancellation reasons, compared by identity
 * or matched exhaustively in a when.
 */
package lol.simeon.humanoid.api.navigation

/**
 * Explains why a navigation task failed or completed.
 */
sealed interface NavigationOutcome {
    data object Success : NavigationOutcome
    data object NoPath : NavigationOutcome
    data object InvalidTarget : NavigationOutcome
    data object BlockedByUnloadedChunk : NavigationOutcome
    data object BlockedByLethalFall : NavigationOutcome
    data object TargetMovedTooFar : NavigationOutcome
    data object Stuck : NavigationOutcome
    data object Cancelled : NavigationOutcome
}
