package lol.simeon.humanoid.api.behavior

import java.util.UUID

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import lol.simeon.humanoid.api.navigation.goal.FollowGoal

import org.bukkit.Location

/**
 * Serializable humanoid behavior that follows a target entity by UUID.
 *
 * Depends on [FollowGoal] for navigation.
 */
@Serializable
@SerialName("follow")
data class FollowBehavior(
    @Serializable(with = UuidSerializer::class)
    val targetUuid: UUID,
    val followDistance: Double = 1.5
) : HumanoidBehavior {
    /**
     * Rounds to two decimals, so a distance of 1.5 is shown as 1.50.
     */
    override val description: String
        get() = "follow($targetUuid, d=${"%.2f".format(followDistance)})"

    /**
     * Every call builds a new goal. The provider may return null.
     */
    fun asGoal(targetLocationProvider: () -> Location?): FollowGoal =
        FollowGoal(targetUuid, followDistance, targetLocationProvider)
}
