/*
 * Extends the public animation controller with tick, which the owner must call each server tick to
 * advance scheduled loops.
 */
package lol.simeon.humanoid.core.animation

import lol.simeon.humanoid.api.animation.HumanoidAnimationController

interface HumanoidAnimationRuntime : HumanoidAnimationController {
    fun tick()
}
