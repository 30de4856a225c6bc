package lol.simeon.humanoid.dialog.runtime

import lol.simeon.humanoid.api.behavior.BehaviorSuspendToken
import java.util.UUID

/** Debug-friendly summary of active dialog state. */
data class DialogDebugSnapshot(
    val isInDialog: Boolean,
    val activePlayerUuid: UUID?,
    val activeNodeId: String?,
    val activeDialogId: String?,
    val nodePathHistory: List<String>,
    val lastActionSummary: String?,
    val remainingTimeoutTicks: Long,
    val remainingCooldownTicks: Long,
    val suspendedBehavior: BehaviorSuspendToken?,
)
