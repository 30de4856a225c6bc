/*
 * Closed set of animation commands a humanoid can play: one-shot hand swings and a jump, plus
 * crouch and crawl toggles that carry an on/off flag.
 */
package lol.simeon.humanoid.api.animation

sealed interface HumanoidAnimation {

    data object SwingMainHand : HumanoidAnimation

    data object SwingOffHand : HumanoidAnimation

    data object Jump : HumanoidAnimation

    data class SetCrouching(val enabled: Boolean) : HumanoidAnimation

    data class SetCrawling(val enabled: Boolean) : HumanoidAnimation
}
