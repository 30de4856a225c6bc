/*
 * Builds full HumanoidSettings for three roles by pairing a caller's identity with one movement
 * preset and one navigation preset. Each call builds fresh settings objects, so results share
 * nothing but the identity.
 */
package lol.simeon.humanoid.api.preset

import lol.simeon.humanoid.api.HumanoidIdentity
import lol.simeon.humanoid.api.settings.HumanoidSettings

object HumanoidPresets {
    fun worker(identity: HumanoidIdentity) = HumanoidSettings(
        identity = identity,
        movement = MovementPresets.humanLike(),
        navigation = NavigationPresets.worker(),
    )

    /**
     * Guard pairs slower movement with navigation that forbids diagonal moves.
     */
    fun guard(identity: HumanoidIdentity) = HumanoidSettings(
        identity = identity,
        movement = MovementPresets.guard(),
        navigation = NavigationPresets.guard(),
    )

    fun follower(identity: HumanoidIdentity) = HumanoidSettings(
        identity = identity,
        movement = MovementPresets.humanLike(),
        navigation = NavigationPresets.follower(),
    )
}
