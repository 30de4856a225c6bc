package lol.simeon.humanoid.api.navigation.goal

import org.bukkit.Location

/**
 * Goal: walk to the XZ column of a Location, within [radius] (0.5 by default).
 */
data class XZGoal(val location: Location, val radius: Double = 0.5) : HumanoidGoal
