/*
 * Pathfinding rules for a humanoid: which moves are allowed, fall limits, waypoint and arrival
 * tolerances, retry count, and tick timings for recalculation and blocked-edge memory.
 */
package lol.simeon.humanoid.api.settings

data class HumanoidNavigationSettings(
    val allowStep: Boolean = true,
    val allowJump: Boolean = true,
    val allowDrop: Boolean = true,
    val allowDiagonalMovement: Boolean = true,
    val allowFallDamage: Boolean = false,
    val useShortcuts: Boolean = false,
    val maxFallDistance: Int = 3,
    val waypointTolerance: Double = 0.35,
    val pathRecalculationIntervalTicks: Int = 10,
    val closeEnoughDistance: Double = 1.5,
    val maxRecoveryAttempts: Int = 3,
    val blockedEdgeMemoryTicks: Int = 60,
)
