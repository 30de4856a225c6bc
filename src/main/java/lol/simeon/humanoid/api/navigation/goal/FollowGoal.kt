package lol.simeon.humanoid.api.navigation.goal

import org.bukkit.Location
import org.bukkit.entity.Entity
import java.util.UUID

/**
 * Goal: follow [entity], keeping [distance] from it.
 *
 * Instead of an entity, a [targetUuid] and a [targetLocationProvider]
 * returning the target's live location can be supplied.
 */
data class FollowGoal(
    val entity: Entity? = null,
    val targetUuid: UUID? = entity?.uniqueId,
    val distance: Double = 1.5,
    val targetLocationProvider: (() -> Location?)? = entity?.let { tracked -> { tracked.location } }
) : HumanoidGoal {
    // The provider reads entity.location on each call, so the goal tracks the entity as it moves.
    constructor(entity: Entity, distance: Double = 1.5) : this(
        entity = entity,
        targetUuid = entity.uniqueId,
        distance = distance,
        targetLocationProvider = { entity.location }
    )

    // Here entity stays null; the target's position comes only from the provider, which may return
    // null.
    constructor(
        targetUuid: UUID,
        distance: Double,
        targetLocationProvider: () -> Location?
    ) : this(
        entity = null,
        targetUuid = targetUuid,
        distance = distance,
        targetLocationProvider = targetLocationProvider
    )
}
