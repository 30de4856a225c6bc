/*
 * Factory that builds the animation runtime around a given applier while keeping its concrete
 * class internal.
 */
package lol.simeon.humanoid.core.animation

import lol.simeon.humanoid.core.bridge.HumanoidAnimationApplier

internal object HumanoidAnimationControllers {
    fun create(applier: HumanoidAnimationApplier): HumanoidAnimationRuntime = SimpleHumanoidAnimationController(applier)
}
