package lol.simeon.humanoid.core.dialog

import org.bukkit.util.Vector

/**
 * Visual instruction context returned when a dialog begins.
 */
data class DialogStartEffect(
    val faceHumanoidToPlayer: Boolean,
    val facePlayerToHumanoid: Boolean,
    val resumeLookDirection: Vector?,
)
