/*
 * Steers a humanoid along a traversal path one tick at a time, turning each node's action into a
 * movement phase that picks the yaw and velocity passed to the movement applier. begin loads a
 * path and resets all state, and tick must then be called every tick with the current location
 * until it returns a non-null outcome. Each tick skips reached nodes, turns toward the current
 * target, lets the phase's velocity function compute motion (and sometimes switch phase), then
 * updates the no-progress counter that leads to RECOVER and finally Stuck. speedFactor,
 * landingSlowTicks and turnSlowTicks carry across ticks and are consumed inside the velocity
 * helpers.
 */
package lol.simeon.humanoid.core.navigation.movement

import lol.simeon.humanoid.api.navigation.NavigationOutcome
import lol.simeon.humanoid.core.bridge.HumanoidMovementApplier
import lol.simeon.humanoid.core.navigation.pathfinding.TraversalAction
import lol.simeon.humanoid.core.navigation.pathfinding.TraversalNode
import lol.simeon.humanoid.core.navigation.pathfinding.TraversalPath
import lol.simeon.humanoid.core.navigation.profile.MovementProfile
import org.bukkit.Location
import org.bukkit.World
import org.bukkit.util.Vector
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.sqrt

internal class ActionMovementController(
    private val movementApplier: HumanoidMovementApplier,
    private val profile: MovementProfile,
) {
    /**
     * WALK, the two approach phases and RECOVER come from updatePhase or the stall check, while
     * STEP_UP_ASCEND and DROP_FALL are only entered from inside the approach velocity functions,
     * which also switch back to WALK on landing.
     */
    private enum class Phase {
        WALK,
        STEP_UP_APPROACH,
        STEP_UP_ASCEND,
        DROP_APPROACH,
        DROP_FALL,
        RECOVER,
    }

    private var path: TraversalPath? = null
    private var index = 0
    private var phase = Phase.WALK
    private var ticksWithoutProgress = 0
    private var lastHorizontalDistance = Double.POSITIVE_INFINITY
    private var verticalVelocity = 0.0
    private var phaseTicks = 0
    /**
     * Starts at 0.25 and grows by 1 / accelerationTicks on each horizontalVelocity call that
     * moves, capped at 1.0; only begin and clear lower it. For example, with accelerationTicks 5
     * it goes 0.45, 0.65, 0.85, 1.0.
     */
    private var speedFactor = 0.25
    private var landingSlowTicks = 0
    private var turnSlowTicks = 0

    fun begin(path: TraversalPath) {
        this.path = path
        // Targets the second node; for a one-node path lastIndex is 0, so the only node is the
        // target.
        index = 1.coerceAtMost(path.nodes.lastIndex)
        phase = Phase.WALK
        ticksWithoutProgress = 0
        lastHorizontalDistance = Double.POSITIVE_INFINITY
        verticalVelocity = 0.0
        phaseTicks = 0
        speedFactor = 0.25
        landingSlowTicks = 0
        turnSlowTicks = 0
        updatePhase()
    }

    fun clear() {
        path = null
        index = 0
        phase = Phase.WALK
        ticksWithoutProgress = 0
        lastHorizontalDistance = Double.POSITIVE_INFINITY
        verticalVelocity = 0.0
        phaseTicks = 0
        speedFactor = 0.25
        landingSlowTicks = 0
        turnSlowTicks = 0
        // A zero vector stops the body once the controller is reset.
        movementApplier.setVelocity(Vector())
    }

    fun currentWaypoint(world: World): Location? {
        return path?.nodes?.getOrNull(index)?.center(world)
    }

    fun currentNode(): TraversalNode? {
        return path?.nodes?.getOrNull(index)
    }

    fun debugSummary(): String = buildString {
        append("phase=").append(phase).append(" ")
        append("waypointIndex=").append(index).append("/").append(path?.nodes?.lastIndex ?: 0)
        append(" noProgressTicks=").append(ticksWithoutProgress)
        append(" speedFactor=").append("%.2f".format(speedFactor))
        currentNode()?.let { node ->
            append(" action=").append(node.action)
            append(" node=(").append(node.x).append(",").append(node.y).append(",").append(node.z).append(")")
        }
    }

    /**
     * Returns null while still moving, Cancelled when no path is loaded, Success once the index
     * passes the last node and Stuck after 42 ticks without progress; Success and Stuck also clear
     * the controller.
     */
    fun tick(current: Location): NavigationOutcome? {
        val activePath = path ?: return NavigationOutcome.Cancelled
        if (index >= activePath.nodes.size) {
            clear()
            return NavigationOutcome.Success
        }

        phaseTicks++
        var target = activePath.nodes[index]
        var targetLocation = target.center(requireNotNull(current.world))
        // Several nodes can be passed in one tick; each advance runs updatePhase, which resets the
        // phase, phaseTicks and the progress baseline for the new node.
        while (reached(current, targetLocation, target.action)) {
            index++
            if (index >= activePath.nodes.size) {
                clear()
                return NavigationOutcome.Success
            }
            updatePhase()
            target = activePath.nodes[index]
            targetLocation = target.center(current.world!!)
        }

        val desiredYaw = desiredYaw(current, targetLocation)
        // Turning is limited to turnSpeedDegreesPerTick per tick; a remaining gap above
        // turnSlowAngleDegrees grants three horizontalVelocity calls at 0.74 speed.
        val clampedYaw = clampYaw(current.yaw, desiredYaw, profile.turnSpeedDegreesPerTick)
        val yawDelta = abs(angleDifference(current.yaw, desiredYaw))
        if (yawDelta > profile.turnSlowAngleDegrees) {
            turnSlowTicks = 3
        }
        movementApplier.setRotation(clampedYaw, 0.0f)

        val velocity = when (phase) {
            Phase.WALK -> walkVelocity(current, targetLocation)
            Phase.STEP_UP_APPROACH -> stepApproachVelocity(current, targetLocation)
            Phase.STEP_UP_ASCEND -> stepAscendVelocity(current, targetLocation)
            Phase.DROP_APPROACH -> dropApproachVelocity(current, targetLocation)
            Phase.DROP_FALL -> dropFallVelocity(current, targetLocation)
            Phase.RECOVER -> recoverVelocity(current, targetLocation)
        }
        movementApplier.setVelocity(velocity)
        trackProgress(current, targetLocation)

        // Without progress: first try to recover, backing away once on entering it, then give up
        // as stuck.
        if (ticksWithoutProgress >= 24 && phase != Phase.RECOVER) {
            // ticksWithoutProgress is not reset here, so RECOVER gets the 18 ticks between 24 and
            // 42; its backing away grows the distance and counts as no progress.
            phase = Phase.RECOVER
            phaseTicks = 0
        }

        if (ticksWithoutProgress >= 42) {
            clear()
            return NavigationOutcome.Stuck
        }
        return null
    }

    private fun trackProgress(current: Location, target: Location) {
        val horizontalDistance = horizontalDistance(current, target)
        when (phase) {
            Phase.WALK, Phase.STEP_UP_APPROACH, Phase.DROP_APPROACH, Phase.RECOVER -> {
                // Progress means closing at least 0.01 blocks horizontally per tick; after
                // updatePhase the baseline is infinite, so the first tick on a new node always
                // resets the counter.
                if (horizontalDistance >= lastHorizontalDistance - 0.01) {
                    ticksWithoutProgress++
                } else {
                    ticksWithoutProgress = 0
                }
            }
            // While ascending or falling the body can hover at the same horizontal distance, so
            // these phases never count as stalled.
            Phase.STEP_UP_ASCEND, Phase.DROP_FALL -> ticksWithoutProgress = 0
        }
        lastHorizontalDistance = horizontalDistance
    }

    private fun walkVelocity(current: Location, target: Location): Vector {
        verticalVelocity = 0.0
        // The 0.72 landing scale lasts for landingSlowTicks walking ticks and is only counted down
        // here.
        val landingScale = if (landingSlowTicks > 0) {
            landingSlowTicks--
            0.72
        } else {
            1.0
        }
        return horizontalVelocity(current, target, profile.baseSpeed * landingScale)
    }

    private fun stepApproachVelocity(current: Location, target: Location): Vector {
        val toTarget = planarDirection(current, target)
        // Approach a point slightly short of the step before ascending.
        val approachTarget = target.clone().also {
            it.x -= toTarget.x * 0.32
            it.z -= toTarget.z * 0.32
        }
        val distanceToTarget = horizontalDistance(current, target)
        val distanceToApproach = horizontalDistance(current, approachTarget)
        val verticalGap = target.y - current.y
        // Any of four triggers starts the ascent: within 0.16 of the aim point, within
        // stepApproachDistance of the step, a rise of at most 0.68, or 10 ticks in this phase. The
        // ascent velocity is returned in the same tick.
        if (distanceToApproach <= 0.16 || distanceToTarget <= profile.stepApproachDistance || verticalGap <= 0.68 || phaseTicks >= 10) {
            phase = Phase.STEP_UP_ASCEND
            phaseTicks = 0
            verticalVelocity = profile.stepUpImpulse
            return stepAscendVelocity(current, target)
        }
        return horizontalVelocity(current, approachTarget, profile.baseSpeed * 0.82)
    }

    private fun stepAscendVelocity(current: Location, target: Location): Vector {
        val horizontalDistance = horizontalDistance(current, target)
        val upward = target.y - current.y
        val committedJumpTicks = 3
        // The upward impulse is held for phaseTicks 0 to 3 while still more than 0.08 below the
        // target, then the requested vertical velocity drops to 0.
        verticalVelocity = when {
            phaseTicks <= committedJumpTicks && upward > 0.08 -> profile.stepUpImpulse
            else -> 0.0
        }
        val horizontalSpeedFactor = when {
            phaseTicks <= committedJumpTicks -> 0.86
            horizontalDistance > 0.36 -> 0.72
            else -> 0.6
        }
        val horizontal = horizontalVelocity(current, target, profile.baseSpeed * horizontalSpeedFactor)
        // The three landing checks are tried in order and all hand back to WALK with the landing
        // slowdown. At 0.1 below and 0.9 away none match (0.9 > 0.78, 0.1 > 0.08, 0.1 > 0.06), so
        // the ascent goes on.
        return when {
            current.y >= target.y - 0.18 && horizontalDistance <= 0.78 -> {
                phase = Phase.WALK
                phaseTicks = 0
                verticalVelocity = 0.0
                landingSlowTicks = profile.landingSlowTicks
                horizontal.setY(0.0)
            }
            current.y >= target.y - 0.08 && horizontalDistance <= 0.96 -> {
                phase = Phase.WALK
                phaseTicks = 0
                verticalVelocity = 0.0
                landingSlowTicks = profile.landingSlowTicks
                horizontal.setY(0.0)
            }
            upward <= 0.06 && horizontalDistance <= 0.58 -> {
                phase = Phase.WALK
                phaseTicks = 0
                verticalVelocity = 0.0
                landingSlowTicks = profile.landingSlowTicks
                horizontal.setY(0.0)
            }
            else -> horizontal.setY(verticalVelocity)
        }
    }

    private fun dropApproachVelocity(current: Location, target: Location): Vector {
        val horizontalDistance = horizontalDistance(current, target)
        val verticalDrop = current.y - target.y
        // The fall starts within dropApproachDistance, or earlier once the body is over 0.1 above
        // the target and within 0.72 of it.
        if (horizontalDistance <= profile.dropApproachDistance || (verticalDrop > 0.1 && horizontalDistance <= 0.72)) {
            phase = Phase.DROP_FALL
            phaseTicks = 0
            verticalVelocity = -0.22
            return dropFallVelocity(current, target)
        }
        return horizontalVelocity(current, target, profile.baseSpeed * 0.8)
    }

    private fun dropFallVelocity(current: Location, target: Location): Vector {
        // Starting from -0.22, the first fall tick gives -0.30, then -0.38 and so on, capped at
        // -0.95.
        verticalVelocity = max(verticalVelocity - 0.08, -0.95)
        val horizontal = horizontalVelocity(current, target, profile.baseSpeed * 0.54)
        return if (current.y <= target.y + 0.06 && horizontalDistance(current, target) <= 0.36) {
            phase = Phase.WALK
            verticalVelocity = 0.0
            landingSlowTicks = profile.landingSlowTicks
            horizontal.setY(0.0)
        } else {
            horizontal.setY(verticalVelocity)
        }
    }

    private fun recoverVelocity(current: Location, target: Location): Vector {
        // Swapping the arguments points this vector from the target back toward the body. It is
        // built even when unused, so in RECOVER horizontalVelocity runs twice per tick and both
        // speedFactor and turnSlowTicks advance twice.
        val away = horizontalVelocity(target, current, profile.baseSpeed * 0.22)
        // phaseTicks is incremented before the velocity step, so after entering RECOVER ticks 1 to
        // 4 back away and later ticks creep toward the target at 0.4 speed.
        return if (phaseTicks <= 4) {
            away.setY(0.0)
        } else {
            horizontalVelocity(current, target, profile.baseSpeed * 0.4).setY(0.0)
        }
    }

    private fun reached(current: Location, target: Location, action: TraversalAction): Boolean {
        return when (action) {
            // WALK nodes use full 3D distance against waypointTolerance; step and drop nodes check
            // horizontal and vertical gaps separately with fixed bounds.
            TraversalAction.WALK -> current.distanceSquared(target) <= profile.waypointTolerance * profile.waypointTolerance
            TraversalAction.STEP_UP -> horizontalDistance(current, target) <= 0.7 && abs(current.y - target.y) <= 0.72
            TraversalAction.DROP -> horizontalDistance(current, target) <= 0.38 && abs(current.y - target.y) <= 0.44
        }
    }

    private fun updatePhase() {
        val action = path?.nodes?.getOrNull(index)?.action ?: return
        phase = when (action) {
            TraversalAction.WALK -> Phase.WALK
            TraversalAction.STEP_UP -> Phase.STEP_UP_APPROACH
            TraversalAction.DROP -> Phase.DROP_APPROACH
        }
        lastHorizontalDistance = Double.POSITIVE_INFINITY
        verticalVelocity = 0.0
        phaseTicks = 0
    }

    private fun horizontalVelocity(current: Location, target: Location, speed: Double): Vector {
        val dx = target.x - current.x
        val dz = target.z - current.z
        val distance = sqrt(dx * dx + dz * dz)
        if (distance <= 1.0E-6) {
            return Vector()
        }
        // The ramp only advances when the body is not already on the target column.
        speedFactor = (speedFactor + (1.0 / profile.accelerationTicks)).coerceAtMost(1.0)
        val turnSlowScale = if (turnSlowTicks > 0) {
            turnSlowTicks--
            0.74
        } else {
            1.0
        }
        val decelerationScale = when {
            distance <= 1.0E-6 -> 0.0
            // Inside decelerationDistance speed scales linearly with distance but not below 0.42;
            // with decelerationDistance 2, a distance of 0.5 gives 0.25, raised to 0.42.
            distance >= profile.decelerationDistance -> 1.0
            else -> (distance / profile.decelerationDistance).coerceIn(0.42, 1.0)
        }
        // Capping at the remaining distance keeps one tick's step from overshooting the target.
        val scale = minOf(speed * speedFactor * turnSlowScale * decelerationScale, distance)
        return Vector(dx / distance * scale, 0.0, dz / distance * scale)
    }

    private fun planarDirection(current: Location, target: Location): Vector {
        val dx = target.x - current.x
        val dz = target.z - current.z
        val distance = sqrt(dx * dx + dz * dz)
        if (distance <= 1.0E-6) {
            return Vector()
        }
        return Vector(dx / distance, 0.0, dz / distance)
    }

    private fun angleDifference(current: Float, target: Float): Float {
        // Kotlin's % keeps the dividend's sign, so the result lies in (-360, 360) before being
        // folded into [-180, 180); from yaw 170 to -170 the raw -340 becomes +20.
        var delta = (target - current) % 360.0f
        if (delta >= 180.0f) {
            delta -= 360.0f
        }
        if (delta < -180.0f) {
            delta += 360.0f
        }
        return delta
    }

    private fun horizontalDistance(a: Location, b: Location): Double {
        val dx = b.x - a.x
        val dz = b.z - a.z
        return sqrt(dx * dx + dz * dz)
    }

    private fun desiredYaw(current: Location, target: Location): Float {
        val dx = target.x - current.x
        val dz = target.z - current.z
        // Compares squared distance, so the body keeps its yaw when within 0.001 blocks of the
        // target horizontally.
        return if (dx * dx + dz * dz <= 1.0E-6) {
            current.yaw
        } else {
            // Follows the Minecraft yaw convention of 0 facing +z and 90 facing -x; dx = -1, dz =
            // 0 gives atan2(1, 0) = 90.
            Math.toDegrees(atan2(-dx, dz)).toFloat()
        }
    }

    private fun clampYaw(current: Float, target: Float, maxChange: Float): Float {
        val delta = wrapDegrees(target - current)
        // The sum is not wrapped again, so yaw can leave [-180, 180); from 175 toward -175 with a
        // limit of 5 the result is 180.
        return current + delta.coerceIn(-maxChange, maxChange)
    }

    private fun wrapDegrees(angle: Float): Float {
        var wrapped = angle % 360.0f
        if (wrapped >= 180.0f) {
            wrapped -= 360.0f
        }
        if (wrapped < -180.0f) {
            wrapped += 360.0f
        }
        return wrapped
    }
}
