/*
 * Serializable behavior tagged "patrol" that holds an ordered list of points and a loop flag that
 * defaults to true.
 */
package lol.simeon.humanoid.api.behavior

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("patrol")
data class PatrolBehavior(
    val points: List<SerializableLocation>,
    val loop: Boolean = true
) : HumanoidBehavior {
    /**
     * Only the point count appears, so an empty list shows points=0.
     */
    override val description: String
        get() = "patrol(points=${points.size}, loop=${loop})"
}
