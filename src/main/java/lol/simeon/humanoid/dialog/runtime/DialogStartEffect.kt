/*
 * Says whether the humanoid and the player turn toward each other when a dialog starts, with an
 * optional look direction.
 */
package lol.simeon.humanoid.dialog.runtime

import org.bukkit.util.Vector

data class DialogStartEffect(
    val faceHumanoidToPlayer: Boolean,
    val facePlayerToHumanoid: Boolean,
    val resumeLookDirection: Vector?
)
