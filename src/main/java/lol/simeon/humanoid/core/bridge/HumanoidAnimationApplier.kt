/*
 * Single-method contract through which a HumanoidAnimation is played on a humanoid.
 */
package lol.simeon.humanoid.core.bridge

import lol.simeon.humanoid.api.animation.HumanoidAnimation

interface HumanoidAnimationApplier {

    fun playAnimation(animation: HumanoidAnimation)
}
