/*
 * A path cell with the move used to reach it and its expected fall damage; center gives the
 * block's horizontal middle at feet height.
 */
package lol.simeon.humanoid.core.navigation.pathfinding

import org.bukkit.Location
import org.bukkit.World

data class TraversalNode(
    val x: Int,
    val y: Int,
    val z: Int,
    val action: TraversalAction,
    val estimatedFallDamage: Double = 0.0
) {
    fun center(world: World): Location = Location(world, x + 0.5, y.toDouble(), z + 0.5)
}
