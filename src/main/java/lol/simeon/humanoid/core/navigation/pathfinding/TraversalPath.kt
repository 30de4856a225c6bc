/*
 * Ordered nodes of a route; smoothing keeps its first and last nodes.
 */
package lol.simeon.humanoid.core.navigation.pathfinding

data class TraversalPath(
    val nodes: List<TraversalNode>
)
