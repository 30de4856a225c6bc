/*
 * How a path node is reached: a level walk, a one-block step up, or a drop.
 */
package lol.simeon.humanoid.core.navigation.pathfinding

enum class TraversalAction {
    WALK,
    STEP_UP,
    DROP
}
