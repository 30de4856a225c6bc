/*
 * Immutable view of one dialog session between a humanoid and a player, with tick timings, the
 * current node and the visited node path.
 */
package lol.simeon.humanoid.dialog.runtime

import lol.simeon.humanoid.api.dialog.HumanoidDialogTrigger
import java.util.UUID

data class DialogSessionSnapshot(
    val humanoidEntityId: Int,
    val playerUuid: UUID,
    val trigger: HumanoidDialogTrigger,
    val startedAtTick: Long,
    val timeoutAtTick: Long,
    val dialogId: String?,
    val activeNodeId: String?,
    val nodePathHistory: List<String>,
    val lastActionSummary: String?
)
