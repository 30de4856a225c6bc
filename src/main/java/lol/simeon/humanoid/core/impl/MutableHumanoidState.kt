/*
 * Holds a humanoid's state as plain writable properties. The core sync overwrites the spawn flag,
 * location, velocity, grounding and entity id. Health, max health and invincibility keep their
 * constructor values until set, and debug info starts null.
 */
package lol.simeon.humanoid.core.impl

import lol.simeon.humanoid.api.HumanoidDebugInfo
import lol.simeon.humanoid.api.HumanoidState

import org.bukkit.Location
import org.bukkit.util.Vector

class MutableHumanoidState(
    health: Double,
    maxHealth: Double,
    invincible: Boolean
) : HumanoidState {
    override var spawned: Boolean = false
    override var location: Location? = null
    override var velocity: Vector = Vector()
    override var grounded: Boolean = false
    override var health: Double = health
    override var maxHealth: Double = maxHealth
    override var invincible: Boolean = invincible
    override var debugInfo: HumanoidDebugInfo? = null
    override var entityId: Int? = null
}
