/*
 * Closed set of planner outcomes: a found path, or one of three distinct reasons no path exists.
 */
package lol.simeon.humanoid.core.navigation.pathfinding

internal sealed interface TraversalPlanResult {
    data class Success(val path: TraversalPath) : TraversalPlanResult

    data object NoPath : TraversalPlanResult

    data object BlockedByUnloadedChunk : TraversalPlanResult

    data object BlockedByLethalFall : TraversalPlanResult
}
