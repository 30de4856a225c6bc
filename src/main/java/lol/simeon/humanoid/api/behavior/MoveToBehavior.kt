/*
 * Serializable behavior tagged "move_to" that holds one target location. It can also be built
 * straight from a Bukkit Location.
 */
package lol.simeon.humanoid.api.behavior

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.bukkit.Location

@Serializable
@SerialName("move_to")
data class MoveToBehavior(
    val location: SerializableLocation
) : HumanoidBehavior {
    /**
     * toInt truncates toward zero, so x = -3.7 prints as -3 and 12.9 prints as 12.
     */
    override val description: String
        get() = "moveTo(${location.x.toInt()}, ${location.y.toInt()}, ${location.z.toInt()})"

    /**
     * Converts through SerializableLocation.from, so a location without a world throws here.
     */
    constructor(location: Location) : this(SerializableLocation.from(location))
}
