/*
 * Snapshot of a humanoid's debug data, as returned by HumanoidState.debugInfo. Only
 * navigationStatus is non-null, and the last four fields default to null, so callers may omit
 * them.
 */
package lol.simeon.humanoid.api

import lol.simeon.humanoid.api.navigation.NavigationStatus
import org.bukkit.Location

data class HumanoidDebugInfo(
    val currentGoal: String?,
    val nextWaypoint: Location?,
    val navigationStatus: NavigationStatus,
    val lastFailureReason: String?,
    val plannerDetails: String?,
    val movementDetails: String?,
    val activeBehavior: String? = null,
    val skinDetails: String? = null,
    val skinStatus: String? = null,
    val inspectSummary: String? = null,
)
