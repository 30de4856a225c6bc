/*
 * Stores a position by world name instead of a World object so it can be serialized. It converts
 * from a Bukkit Location and back, and the name is resolved to a world only when converting back.
 */
package lol.simeon.humanoid.api.behavior

import kotlinx.serialization.Serializable
import org.bukkit.Location
import org.bukkit.World

@Serializable
data class SerializableLocation(
    val world: String,
    val x: Double,
    val y: Double,
    val z: Double,
    val yaw: Float = 0f,
    val pitch: Float = 0f
) {
    fun toBukkitLocation(worldResolver: (String) -> World?): Location? {
        // A resolver that cannot find the named world makes this return null rather than a
        // Location.
        val resolvedWorld = worldResolver(world) ?: return null
        return Location(resolvedWorld, x, y, z, yaw, pitch)
    }

    companion object {
        fun from(location: Location): SerializableLocation {
            // A location with no world fails with IllegalArgumentException, because the name is
            // the only way to find the world again.
            val worldName = requireNotNull(location.world?.name) { "Location must have a world." }

            return SerializableLocation(
                world = worldName,
                x = location.x,
                y = location.y,
                z = location.z,
                yaw = location.yaw,
                pitch = location.pitch
            )
        }
    }
}
