package lol.simeon.humanoid.api.behavior

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serializable behavior that idles in place.
 */
@Serializable
@SerialName("idle")
data object IdleBehavior : HumanoidBehavior {
    /**
     * Fixed text. As an object, it serializes with no fields.
     */
    override val description: String = "idle"
}
