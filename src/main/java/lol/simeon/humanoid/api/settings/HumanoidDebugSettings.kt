/*
 * Debug toggles for a humanoid, an enabled flag beside per-topic show flags, all defaulting to
 * false.
 */
package lol.simeon.humanoid.api.settings

data class HumanoidDebugSettings(
    val enabled: Boolean = false,
    val showPath: Boolean = false,
    val showWaypoints: Boolean = false,
    val showNodeActions: Boolean = false,
    val showStuckInfo: Boolean = false,
    val showFallEvaluation: Boolean = false,
)
