/*
 * Immutable view of a player's dialog with a humanoid: dialog and node ids may be null, and
 * visible options are listed while hidden ones are only counted.
 */
package lol.simeon.humanoid.dialog.runtime

import java.util.UUID

data class DialogInspectionSnapshot(
  val entityId: Int,
  val playerUuid: UUID,
  val humanoidName: String,
  val dialogId: String?,
  val activeNodeId: String?,
  val remainingTimeoutTicks: Long,
  val remainingCooldownTicks: Long,
  val visibleOptions: List<DialogOptionDebugSnapshot>,
  val hiddenOptionCount: Int
)
