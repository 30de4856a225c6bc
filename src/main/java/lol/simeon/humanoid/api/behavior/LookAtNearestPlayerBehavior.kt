package lol.simeon.humanoid.api.behavior

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serializable humanoid behavior that looks at the nearest player within [range].
 */
@Serializable
@SerialName("look_at_nearest_player")
data class LookAtNearestPlayerBehavior(
    val range: Double = 8.0
) : HumanoidBehavior {
    /**
     * Formats with the default locale, so the decimal separator may be a comma.
     */
    override val description: String
        get() = "lookAtNearestPlayer(range=${"%.2f".format(range)})"
}
