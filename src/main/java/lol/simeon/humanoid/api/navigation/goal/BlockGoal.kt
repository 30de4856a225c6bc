package lol.simeon.humanoid.api.navigation.goal

import org.bukkit.Location

/**
 * Goal: walk to the block at [location].
 */
data class BlockGoal(val location: Location) : HumanoidGoal
