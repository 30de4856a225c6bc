/*
 * Contract for setting a humanoid's location, velocity and yaw/pitch rotation using Bukkit types.
 */
package lol.simeon.humanoid.core.bridge

import org.bukkit.Location
import org.bukkit.util.Vector

interface HumanoidMovementApplier {

    fun moveTo(location: Location)

    fun setVelocity(velocity: Vector)

    fun setRotation(yaw: Float, pitch: Float)
}
