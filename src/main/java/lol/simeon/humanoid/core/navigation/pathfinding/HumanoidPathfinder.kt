/*
 * Runs an A* search over block positions from a start to a goal. findPath polls the queued node
 * with the lowest f, asks MovementNodeEvaluator about each horizontal neighbour, prices accepted
 * moves with edgeCost and queues them with a heuristic estimate; reconstruct follows parent links
 * once the goal is reached. The best map keeps the cheapest known g per position. If the queue
 * empties, flags set by rejected neighbours choose which failure to report.
 */
package lol.simeon.humanoid.core.navigation.pathfinding

import java.util.PriorityQueue
import kotlin.math.abs
import kotlin.math.hypot
import lol.simeon.humanoid.core.navigation.profile.MovementProfile
import lol.simeon.humanoid.core.snapshot.HumanoidWorldSnapshot

internal class HumanoidPathfinder(
    private val evaluator: MovementNodeEvaluator = MovementNodeEvaluator()
) {
    fun findPath(
        snapshot: HumanoidWorldSnapshot,
        startX: Int,
        startY: Int,
        startZ: Int,
        goalX: Int,
        goalY: Int,
        goalZ: Int,
        profile: MovementProfile,
        currentHealth: Double,
        invincible: Boolean,
        blockedNodes: Set<Triple<Int, Int, Int>> = emptySet()
    ): TraversalPlanResult {
        val start = SearchNode(
            x = startX,
            y = startY,
            z = startZ,
            action = TraversalAction.WALK,
            fallDamage = 0.0,
            g = 0.0,
            h = heuristic(startX, startY, startZ, goalX, goalY, goalZ),
            parent = null
        )
        // Ties on f go to the node with the smaller h, so among equal totals the one estimated
        // nearer the goal is expanded first.
        val comparator = compareBy<SearchNode> { it.f }.thenBy { it.h }
        val openSet = PriorityQueue(comparator)
        // There is no closed set: an older, costlier copy of a position stays queued and is
        // expanded again when polled, but its neighbours are only queued if they beat the g
        // recorded here.
        val best = HashMap<Triple<Int, Int, Int>, Double>()
        openSet.add(start)
        best[Triple(startX, startY, startZ)] = 0.0
        // These flags only matter if the queue runs dry; a lethal fall is reported ahead of an
        // unloaded chunk even if both were seen.
        var sawUnloaded = false
        var sawLethal = false
        while (openSet.isNotEmpty()) {
            val current = openSet.poll()
            // The goal counts as reached within one block vertically.
            if (current.x == goalX && current.z == goalZ && abs(current.y - goalY) <= 1) {
                return TraversalPlanResult.Success(reconstruct(current))
            }
            for ((dx, dz) in offsets(profile.allowDiagonal)) {
                when (val result = evaluator.evaluateNeighbor(snapshot, current.x, current.y, current.z, dx, dz, profile, currentHealth, invincible)) {
                    MovementNodeEvaluator.EvaluationResult.Blocked -> Unit
                    MovementNodeEvaluator.EvaluationResult.LethalFall -> sawLethal = true
                    MovementNodeEvaluator.EvaluationResult.UnloadedChunk -> sawUnloaded = true
                    is MovementNodeEvaluator.EvaluationResult.Success -> {
                        val nextKey = Triple(result.x, result.y, result.z)
                        // The goal triple is exempt, but it must match goalY exactly, while the
                        // goal test above accepts one block of vertical slack.
                        if (nextKey in blockedNodes && nextKey != Triple(goalX, goalY, goalZ)) continue
                        val moveCost = edgeCost(current, result, dx, dz, goalY, profile)
                        val g = current.g + moveCost
                        // Only a strictly cheaper g is kept; with best at 5.0, a new g of 5.0 is
                        // skipped.
                        if (g >= best[nextKey] ?: Double.POSITIVE_INFINITY) continue
                        best[nextKey] = g
                        openSet.add(
                            SearchNode(
                                x = result.x,
                                y = result.y,
                                z = result.z,
                                action = result.action,
                                fallDamage = result.fallDamage,
                                g = g,
                                h = heuristic(result.x, result.y, result.z, goalX, goalY, goalZ),
                                parent = current
                            )
                        )
                    }
                }
            }
        }
        return when {
            sawLethal -> TraversalPlanResult.BlockedByLethalFall
            sawUnloaded -> TraversalPlanResult.BlockedByUnloadedChunk
            else -> TraversalPlanResult.NoPath
        }
    }

    private fun edgeCost(
        current: SearchNode,
        result: MovementNodeEvaluator.EvaluationResult.Success,
        dx: Int,
        dz: Int,
        goalY: Int,
        profile: MovementProfile
    ): Double {
        // A diagonal step costs the square root of two, its Euclidean length.
        val base = if (dx != 0 && dz != 0) 1.41421356237 else 1.0
        val actionCost = when (result.action) {
            TraversalAction.WALK -> 0.0
            TraversalAction.STEP_UP -> 0.42
            // With shortcuts on (bias 0.15) and fallDamage 2.0, a drop costs 0.25 + 6.0 + 0.15 = 6.4
            // on top of the base cost.
            TraversalAction.DROP -> (if (profile.useShortcuts) 0.25 else 3.25) + (result.fallDamage * 3.0) + profile.stableGroundBias
        }
        val parent = current.parent
        // A change of horizontal direction from the step that led here adds 0.08; moving (1,0)
        // then (1,1) pays it, moving (1,0) twice does not.
        val turnCost = if (parent == null) {
            0.0
        } else {
            val prevDx = current.x - parent.x
            val prevDz = current.z - parent.z
            if (prevDx == dx && prevDz == dz) 0.0 else 0.08
        }
        // Ending a step three blocks above or below the goal height adds 0.12.
        val elevationPenalty = abs(goalY - result.y) * 0.04
        // Two non-walk actions of the same kind in a row, such as two step-ups, add 0.12.
        val repeatedVerticalPenalty = if (current.action != TraversalAction.WALK && current.action == result.action) 0.12 else 0.0
        return base + actionCost + turnCost + elevationPenalty + repeatedVerticalPenalty + result.terrainCost
    }

    /**
     * Horizontal straight-line distance plus 0.35 per block of height difference; 3 and 4 blocks
     * apart horizontally and 2 up gives 5 + 0.7 = 5.7.
     */
    private fun heuristic(x: Int, y: Int, z: Int, goalX: Int, goalY: Int, goalZ: Int): Double {
        return hypot((goalX - x).toDouble(), (goalZ - z).toDouble()) + abs(goalY - y) * 0.35
    }

    /**
     * Nodes are gathered from the goal back to the start, then reversed so the path begins with
     * the start node, which carries WALK and no fall damage.
     */
    private fun reconstruct(node: SearchNode): TraversalPath {
        val nodes = ArrayList<TraversalNode>()
        var cursor: SearchNode? = node
        while (cursor != null) {
            nodes += TraversalNode(cursor.x, cursor.y, cursor.z, cursor.action, cursor.fallDamage)
            cursor = cursor.parent
        }
        nodes.reverse()
        return TraversalPath(nodes)
    }

    /**
     * Only horizontal offsets are tried; height changes come from the evaluator's result.
     */
    private fun offsets(allowDiagonal: Boolean): List<Pair<Int, Int>> {
        return if (allowDiagonal) {
            listOf(
                -1 to 0,
                 1 to 0,
                0 to -1,
                0 to  1,
                -1 to -1,
                -1 to  1,
                 1 to -1,
                 1 to  1
            )
        } else {
            listOf(
                -1 to 0,
                 1 to 0,
                0 to -1,
                0 to  1
            )
        }
    }

    private data class SearchNode(
        val x: Int,
        val y: Int,
        val z: Int,
        val action: TraversalAction,
        val fallDamage: Double,
        val g: Double,
        val h: Double,
        val parent: SearchNode?
    ) {
        val f: Double
            get() = g + h
    }
}
