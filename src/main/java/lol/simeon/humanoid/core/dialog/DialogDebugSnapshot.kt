package lol.simeon.humanoid.core.dialog

import java.util.UUID

import lol.simeon.humanoid.api.behavior.BehaviorSuspendToken

/**
 * Runtime dialog status for one entity.
 */
data class DialogDebugSnapshot(
    val isInDialog: Boolean,
    val activePlayerUuid: UUID?,
    val activeNodeId: String?,
    val remainingTimeoutTicks: Long,
    val remainingCooldownTicks: Long,
    val suspendedBehavior: BehaviorSuspendToken?,
)
