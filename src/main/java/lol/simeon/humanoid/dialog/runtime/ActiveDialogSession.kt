/*
 * Holds the mutable state of one dialog between a humanoid and a player, from start tick to
 * timeout.
 */
package lol.simeon.humanoid.dialog.runtime

import java.util.UUID

import lol.simeon.humanoid.api.behavior.BehaviorSuspendToken
import lol.simeon.humanoid.api.dialog.HumanoidDialogDefinition
import lol.simeon.humanoid.api.dialog.HumanoidDialogTrigger

import org.bukkit.util.Vector

/**
 * As a data class with mutable fields, its equality and hash change whenever the node, timeout,
 * summary or visited list changes.
 */
data class ActiveDialogSession(
    val humanoidEntityId: Int,
    val playerUuid: UUID,
    val trigger: HumanoidDialogTrigger,
    val startedAtTick: Long,
    var timeoutAtTick: Long,
    val suspendedBehavior: BehaviorSuspendToken?,
    val resumeLookDirection: Vector?,
    val resolvedDialog: HumanoidDialogDefinition,
    val visitedNodeIds: MutableList<String> = mutableListOf(),
    var activeNodeId: String? = null,
    var lastActionSummary: String? = null
)
