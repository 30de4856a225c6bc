package lol.simeon.humanoid.core.dialog

import java.util.UUID

import lol.simeon.humanoid.api.behavior.BehaviorSuspendToken
import lol.simeon.humanoid.api.dialog.HumanoidDialogTrigger

import org.bukkit.util.Vector

/**
 * Live dialog state for one humanoid and one player.
 */
data class ActiveDialogSession(
    val humanoidEntityId: Int,
    val playerUuid: UUID,
    val trigger: HumanoidDialogTrigger,
    val startedAtTick: Long,
    val timeoutAtTick: Long,
    val suspendedBehavior: BehaviorSuspendToken?,
    val resumeLookDirection: Vector?,
    var activeNodeId: String? = null,
)
