/*
 * Contract over a humanoid's backing entity: it exposes world, location, velocity, grounded flag
 * and entity id, and can spawn, teleport, tick physics, update skin or remove it.
 */
package lol.simeon.humanoid.core.bridge

import org.bukkit.Location
import org.bukkit.World
import org.bukkit.util.Vector

interface HumanoidPlatformHandle {

    val world: World?

    val location: Location?

    val velocity: Vector

    val isGrounded: Boolean

    val entityId: Int?

    fun spawn(location: Location)

    fun teleport(location: Location)

    fun tickPhysics()

    fun updateSkin(texture: String?, signature: String? = null): Boolean

    fun remove(): Boolean
}
