/*
 * Animation control contract where each convenience method wraps its argument in the matching
 * HumanoidAnimation and routes it through play, so an implementer supplies only play and the three
 * loop methods.
 */
package lol.simeon.humanoid.api.animation

/**
 * Exposes animation controls for a humanoid.
 */
interface HumanoidAnimationController {

    fun play(animation: HumanoidAnimation)

    fun swingMainHand() = play(HumanoidAnimation.SwingMainHand)

    fun swingOffHand() = play(HumanoidAnimation.SwingOffHand)

    fun jump() = play(HumanoidAnimation.Jump)

    fun setCrouching(enabled: Boolean) = play(HumanoidAnimation.SetCrouching(enabled))

    fun setCrawling(enabled: Boolean) = play(HumanoidAnimation.SetCrawling(enabled))

    fun startLoop(key: String, animation: HumanoidAnimation, intervalTicks: Int)

    fun stopLoop(key: String): Boolean

    fun stopAllLoops()
}
