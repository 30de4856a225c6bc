package lol.simeon.humanoid.api.behavior

import kotlinx.serialization.Serializable

/**
 * Serializable humanoid behaviors owned by the humanoid.
 *
 * Each concrete implementation represents a distinct behavior strategy.
 */
@Serializable
sealed interface HumanoidBehavior {
    /**
     * Human-readable summary that each subtype builds from its own fields.
     */
    val description: String
}
