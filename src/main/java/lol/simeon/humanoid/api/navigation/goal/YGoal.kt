package lol.simeon.humanoid.api.navigation.goal

/**
 * Goal: walk to a Y level at any XZ, within [tolerance] (0.5 by default).
 */
data class YGoal(val y: Int, val tolerance: Double = 0.5) : HumanoidGoal
