/*
 * Read-only view of a humanoid's current status. Its location, debugInfo and entityId are
 * nullable, and health sits alongside maxHealth.
 */
package lol.simeon.humanoid.api

import org.bukkit.Location
import org.bukkit.util.Vector

interface HumanoidState {
    val spawned: Boolean
    val location: Location?
    val velocity: Vector
    val grounded: Boolean
    val health: Double
    val maxHealth: Double
    val invincible: Boolean
    val debugInfo: HumanoidDebugInfo?
    val entityId: Int?
}
