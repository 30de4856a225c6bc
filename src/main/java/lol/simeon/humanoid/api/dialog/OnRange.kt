/*
 * Trigger serialized as "on_range"; every property is defaulted, so a bare entry decodes to range
 * 4.0, a 15-second dialog timeout and a 10-second cooldown.
 */
package lol.simeon.humanoid.api.dialog

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("on_range")
data class OnRange(
    val range: Double = 4.0,
    val requireLineOfSight: Boolean = true,
    val facePlayerToNpc: Boolean = true,
    val singleSessionOnly: Boolean = true,
    val dialogTimeoutSeconds: Int = 15,
    val cooldownSeconds: Int = 10,
    val closeWhenPlayerLeavesRange: Boolean = false,
    val rangeExitPolicy: RangeExitPolicy = RangeExitPolicy.CLOSE,
) : HumanoidDialogTrigger
