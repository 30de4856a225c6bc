package lol.simeon.humanoid.api.navigation.goal

import org.bukkit.Location

/**
 * Goal: walk until within [radius] blocks of [location].
 */
data class NearGoal(val location: Location, val radius: Double) : HumanoidGoal
