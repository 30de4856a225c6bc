/*
 * Decides whether a pathfinding move from one block cell to a horizontal neighbour is possible,
 * using only a world snapshot. evaluateNeighbor tries a level walk first, then a one-block step
 * up, then a drop down the target column, and returns the first that fits or the reason none did.
 * Standing needs a solid, stair or slab floor that is not liquid and two passable cells above it.
 */
package lol.simeon.humanoid.core.navigation.pathfinding

import lol.simeon.humanoid.core.navigation.profile.MovementProfile
import lol.simeon.humanoid.core.snapshot.HumanoidBlockSnapshot
import lol.simeon.humanoid.core.snapshot.HumanoidWorldSnapshot
import org.bukkit.Material
import kotlin.math.max

internal class MovementNodeEvaluator {
    fun evaluateNeighbor(
        snapshot: HumanoidWorldSnapshot,
        fromX: Int,
        fromY: Int,
        fromZ: Int,
        dx: Int,
        dz: Int,
        profile: MovementProfile,
        currentHealth: Double,
        invincible: Boolean
    ): EvaluationResult {
        val toX = fromX + dx
        val toZ = fromZ + dz

        // Block coordinates to chunk coordinates
        if (!snapshot.isChunkLoaded(toX shr 4, toZ shr 4)) {
            return EvaluationResult.UnloadedChunk
        }

        // Diagonal moves require both adjacent axis-aligned moves to be walkable
        if (dx != 0 && dz != 0 && !canTraverseDiagonal(snapshot, fromX, fromY, fromZ, dx, dz, profile, currentHealth, invincible)) {
            return EvaluationResult.Blocked
        }

        // A walk keeps the same y and is tried first, so it wins over a step up or drop.
        if (canStandAt(snapshot, toX, fromY, toZ)) {
            return success(snapshot, toX, fromY, toZ, TraversalAction.WALK, 0.0)
        }

        if (profile.allowStep && canStepUp(snapshot, fromX, fromY, fromZ, toX, toZ)) {
            return success(snapshot, toX, fromY + 1, toZ, TraversalAction.STEP_UP, 0.0)
        }

        if (!profile.allowDrop) {
            return EvaluationResult.Blocked
        }

        return evaluateDrop(snapshot, toX, fromY, toZ, profile, currentHealth, invincible)
    }

    /**
     * Terrain cost comes from the block under the landing cell: -0.22 on stairs, -0.1 on slabs,
     * 0.0 otherwise.
     */
    private fun success(snapshot: HumanoidWorldSnapshot, x: Int, y: Int, z: Int, action: TraversalAction, fallDamage: Double): EvaluationResult.Success {
        val floor = snapshot.getBlock(x, y - 1, z)
        val cost = when {
            isStairLike(floor) -> -0.22
            isSlabLike(floor) -> -0.1
            else -> 0.0
        }
        return EvaluationResult.Success(x, y, z, action, fallDamage, cost)
    }

    /**
     * The body rises through fromY + 2, so headroom is needed there over both the start and target
     * columns.
     */
    private fun canStepUp(snapshot: HumanoidWorldSnapshot, fromX: Int, fromY: Int, fromZ: Int, toX: Int, toZ: Int): Boolean {
        return canStandAt(snapshot, toX, fromY + 1, toZ) &&
            isPassable(snapshot, fromX, fromY + 2, fromZ) &&
            isPassable(snapshot, toX, fromY + 2, toZ) &&
            (snapshot.getBlock(toX, fromY, toZ).solid || isStairLike(snapshot.getBlock(toX, fromY, toZ)) || isSlabLike(snapshot.getBlock(toX, fromY, toZ)))
    }

    private fun evaluateDrop(
        snapshot: HumanoidWorldSnapshot,
        toX: Int,
        fromY: Int,
        toZ: Int,
        profile: MovementProfile,
        health: Double,
        invincible: Boolean
    ): EvaluationResult {
        // Landings are tried from one block down to maxDropHeight, and the shallowest usable one
        // is taken. A maxDropHeight below 1 leaves the range empty, giving Blocked.
        for (drop in 1..profile.maxDropHeight) {
            val landingY = fromY - drop
            if (landingY < snapshot.minY || landingY > snapshot.maxY) {
                break
            }
            // The fall passes the column from head height at the start down to the landing, so a
            // blocked cell there ends the scan.
            if (!isPassable(snapshot, toX, landingY + 2, toZ)) {
                break
            }
            if (!canStandAt(snapshot, toX, landingY, toZ)) {
                continue
            }
            val fallDamage = estimateFallDamage(drop)
            // Drops of up to three blocks cost nothing, so a profile without fall damage still
            // allows them.
            if (fallDamage > 0.0 && !profile.allowFallDamage) {
                continue
            }
            // A lethal landing ends the search instead of trying deeper cells. For example, health
            // 2.0 and a five-block drop costing 2.0 leaves 0.0, giving LethalFall.
            if (!invincible && health - fallDamage <= 0.0) {
                return EvaluationResult.LethalFall
            }
            return success(snapshot, toX, landingY, toZ, TraversalAction.DROP, fallDamage)
        }
        return EvaluationResult.Blocked
    }

    private fun canTraverseDiagonal(
        snapshot: HumanoidWorldSnapshot,
        fromX: Int,
        fromY: Int,
        fromZ: Int,
        dx: Int,
        dz: Int,
        profile: MovementProfile,
        health: Double,
        invincible: Boolean
    ): Boolean {
        // Step-ups are turned off for both axis checks. A diagonal therefore passes only when each
        // orthogonal neighbour is reached by walking or dropping.
        val xAxis = evaluateNeighbor(snapshot, fromX, fromY, fromZ, dx, 0, profile.copy(allowStep = false), health, invincible)
        val zAxis = evaluateNeighbor(snapshot, fromX, fromY, fromZ, 0, dz, profile.copy(allowStep = false), health, invincible)
        return xAxis is EvaluationResult.Success && zAxis is EvaluationResult.Success
    }

    fun canStandAt(snapshot: HumanoidWorldSnapshot, x: Int, y: Int, z: Int): Boolean {
        val floor = snapshot.getBlock(x, y - 1, z)
        // Stairs and slabs count as floor even when not solid; liquid floors never do.
        if (!(floor.solid || isStairLike(floor) || isSlabLike(floor)) || floor.liquid) {
            return false
        }
        return isPassable(snapshot, x, y, z) && isPassable(snapshot, x, y + 1, z)
    }

    private fun isPassable(snapshot: HumanoidWorldSnapshot, x: Int, y: Int, z: Int): Boolean {
        // Cells outside the snapshot bounds are treated as blocked, so no node can stand there.
        if (x < snapshot.minX || y < snapshot.minY || z < snapshot.minZ || x > snapshot.maxX || y > snapshot.maxY || z > snapshot.maxZ) {
            return false
        }
        val block = snapshot.getBlock(x, y, z)
        // Liquid and damaging blocks count as blocked even when reported passable.
        return block.passable && !block.liquid && !block.damaging
    }

    /**
     * The first three blocks of a fall are free and each further block costs 1.0, so a drop of 5
     * gives 2.0.
     */
    private fun estimateFallDamage(drop: Int): Double = max(0, drop - 3).toDouble()

    private fun isStairLike(block: HumanoidBlockSnapshot): Boolean = block.material.name.endsWith("_STAIRS")
    private fun isSlabLike(block: HumanoidBlockSnapshot): Boolean = block.material.name.endsWith("_SLAB") || block.material == Material.PETRIFIED_OAK_SLAB

    /**
     * Success carries the landing cell, the move, its fall damage and terrain cost; the other
     * results say why no move was made.
     */
    sealed interface EvaluationResult {
        data class Success(val x: Int, val y: Int, val z: Int, val action: TraversalAction, val fallDamage: Double, val terrainCost: Double) : EvaluationResult
        data object Blocked : EvaluationResult
        data object UnloadedChunk : EvaluationResult
        data object LethalFall : EvaluationResult
    }
}
