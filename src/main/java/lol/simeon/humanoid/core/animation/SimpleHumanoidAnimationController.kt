/*
 * Plays animations through the applier, either once right away or repeatedly on a schedule stored
 * per key, and loops only advance when tick is called.
 */
package lol.simeon.humanoid.core.animation

import lol.simeon.humanoid.api.animation.HumanoidAnimation
import lol.simeon.humanoid.core.bridge.HumanoidAnimationApplier

internal class SimpleHumanoidAnimationController(
    private val applier: HumanoidAnimationApplier,
) : HumanoidAnimationRuntime {
    /**
     * Holds one schedule per key, and starting a loop under an existing key replaces it and
     * restarts its countdown.
     */
    private val loops = mutableMapOf<String, LoopState>()

    override fun play(animation: HumanoidAnimation) {
        applier.playAnimation(animation)
    }

    override fun startLoop(key: String, animation: HumanoidAnimation, intervalTicks: Int) {
        // Intervals below 1 become 1, so such a loop plays on every tick.
        val safeInterval = intervalTicks.coerceAtLeast(1)
        loops[key] = LoopState(animation = animation, intervalTicks = safeInterval, ticksUntilNext = 0)
    }

    override fun stopLoop(key: String): Boolean = loops.remove(key) != null

    override fun stopAllLoops() {
        loops.clear()
    }

    override fun tick() {
        loops.forEach { entry ->
            if (entry.value.ticksUntilNext <= 0) {
                applier.playAnimation(entry.value.animation)
                entry.value.ticksUntilNext = entry.value.intervalTicks
            }
            // With interval 3, a tick at count 0 plays, resets to 3 and drops to 2, then 1 and 0,
            // so it plays every third tick, starting on the first tick after startLoop.
            entry.value.ticksUntilNext -= 1
        }
    }

    private data class LoopState(
        val animation: HumanoidAnimation,
        val intervalTicks: Int,
        var ticksUntilNext: Int,
    )
}
