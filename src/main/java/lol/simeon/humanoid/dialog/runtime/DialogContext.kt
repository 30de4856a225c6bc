package lol.simeon.humanoid.dialog.runtime

import lol.simeon.humanoid.api.Humanoid
import lol.simeon.humanoid.api.behavior.DialogBehavior
import lol.simeon.humanoid.api.dialog.DialogOption
import org.bukkit.entity.Player

/** Immutable context passed while creating presentation and executing actions. */
data class DialogContext(
    val humanoid: Humanoid,
    val player: Player,
    val behavior: DialogBehavior,
    val session: DialogSessionSnapshot?,
    val selectedOption: DialogOption? = null,
)
