package lol.simeon.humanoid.api.navigation.goal

/**
 * Goal types for navigation.
 */
sealed interface HumanoidGoal
