/*
 * Declares goal-driven navigation for a humanoid, where each overload funnels into one of two
 * abstract methods. Moving wraps a location in a block goal and following wraps an entity in a
 * follow goal. Both go to navigateTo, which returns a task, while previews reduce to
 * previewPathDetailsTo.
 */
package lol.simeon.humanoid.api.navigation

import lol.simeon.humanoid.api.navigation.goal.BlockGoal
import lol.simeon.humanoid.api.navigation.goal.FollowGoal
import lol.simeon.humanoid.api.navigation.goal.HumanoidGoal
import org.bukkit.Location
import org.bukkit.entity.Entity
import org.bukkit.entity.Player

/**
 * Navigates a humanoid towards goals.
 */
interface HumanoidNavigator {
    fun navigateTo(goal: HumanoidGoal): NavigationTask
    fun moveTo(location: Location): NavigationTask = navigateTo(BlockGoal(location))
    /**
     * Reads the entity's location once at call time, so unlike follow, the goal stays put if the
     * entity moves.
     */
    fun moveTo(entity: Entity): NavigationTask = moveTo(entity.location)
    fun follow(entity: Entity): NavigationTask = navigateTo(FollowGoal(entity))
    fun follow(player: Player): NavigationTask = follow(player as Entity)
    fun previewPathTo(location: Location): List<Location> = previewPathTo(BlockGoal(location))
    fun previewPathTo(goal: HumanoidGoal): List<Location> = previewPathDetailsTo(goal).map { it.location }
    fun previewPathDetailsTo(location: Location): List<HumanoidPathPreviewPoint> =
        previewPathDetailsTo(BlockGoal(location))
    fun previewPathDetailsTo(goal: HumanoidGoal): List<HumanoidPathPreviewPoint>
    fun stop(): Boolean
    fun currentTask(): NavigationTask?
    fun isNavigating(): Boolean
}
