/*
 * Immutable snapshot of a block's material and its physical traits.
 */
package lol.simeon.humanoid.core.snapshot

import org.bukkit.Material

data class HumanoidBlockSnapshot(
    val material: Material,
    val solid: Boolean,
    val passable: Boolean,
    val liquid: Boolean,
    val damaging: Boolean
)
