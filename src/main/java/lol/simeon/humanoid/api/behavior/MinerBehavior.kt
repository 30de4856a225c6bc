/*
 * Serializable behavior tagged "miner" that holds a tick interval, six by default.
 */
package lol.simeon.humanoid.api.behavior

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("miner")
data class MinerBehavior(
    val intervalTicks: Int = 6
) : HumanoidBehavior {
    /**
     * The interval is shown clamped to at least 1, so 0 or -4 prints as interval=1, while the
     * stored value stays unchanged.
     */
    override val description: String
        get() = "miner(interval=${intervalTicks.coerceAtLeast(1)})"
}
