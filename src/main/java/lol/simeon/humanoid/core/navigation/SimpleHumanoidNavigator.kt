/*
 * Drives one navigation task at a time for a humanoid: navigateTo plans at once and hands the
 * smoothed path to the movement controller, and tick, called once per server tick, checks early
 * arrival, re-plans toward moving follow targets and turns a Stuck report into a bounded number of
 * re-plans that avoid the stuck cell. Every plan copies a bounded block snapshot around start and
 * target, resolves a standable start, ranks standable goal cells and tries the nearest three. The
 * recovery count and blocked cells persist across re-plans of one task and are reset by
 * navigateTo. stop cancels and drops the goal but keeps the task readable.
 */
package lol.simeon.humanoid.core.navigation

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

import lol.simeon.humanoid.api.HumanoidState
import lol.simeon.humanoid.api.behavior.HumanoidBehaviorController
import lol.simeon.humanoid.api.navigation.HumanoidNavigator
import lol.simeon.humanoid.api.navigation.HumanoidPathPreviewAction
import lol.simeon.humanoid.api.navigation.HumanoidPathPreviewPoint
import lol.simeon.humanoid.api.navigation.NavigationOutcome
import lol.simeon.humanoid.api.navigation.NavigationStatus
import lol.simeon.humanoid.api.navigation.NavigationTask
import lol.simeon.humanoid.api.navigation.goal.BlockGoal
import lol.simeon.humanoid.api.navigation.goal.FollowGoal
import lol.simeon.humanoid.api.navigation.goal.HumanoidGoal
import lol.simeon.humanoid.api.navigation.goal.NearGoal
import lol.simeon.humanoid.api.navigation.goal.XZGoal
import lol.simeon.humanoid.api.navigation.goal.YGoal
import lol.simeon.humanoid.api.settings.HumanoidSettings
import lol.simeon.humanoid.api.skin.HumanoidSkinController
import lol.simeon.humanoid.core.bridge.HumanoidMovementApplier
import lol.simeon.humanoid.core.bridge.HumanoidWorldSnapshotProvider
import lol.simeon.humanoid.core.debug.HumanoidDebugService
import lol.simeon.humanoid.core.debug.HumanoidPlannerDebugSnapshot
import lol.simeon.humanoid.core.navigation.movement.ActionMovementController
import lol.simeon.humanoid.core.navigation.pathfinding.HumanoidPathfinder
import lol.simeon.humanoid.core.navigation.pathfinding.MovementNodeEvaluator
import lol.simeon.humanoid.core.navigation.pathfinding.PathSmoother
import lol.simeon.humanoid.core.navigation.pathfinding.TraversalPath
import lol.simeon.humanoid.core.navigation.pathfinding.TraversalPlanResult
import lol.simeon.humanoid.core.navigation.profile.MovementProfile
import lol.simeon.humanoid.core.snapshot.HumanoidWorldSnapshot

import org.bukkit.Location

/**
 * Plans on a block snapshot around the humanoid and its goal, then walks the smoothed path with
 * ActionMovementController, one server tick at a time. Positions come from the synced state.
 */
internal class SimpleHumanoidNavigator(
    private val state: HumanoidState,
    movementApplier: HumanoidMovementApplier,
    private val snapshotProvider: HumanoidWorldSnapshotProvider,
    private val settings: HumanoidSettings,
) : HumanoidNavigator {
    /**
     * Drop height, re-plan interval, recovery limit, blocked-cell memory and close-enough distance
     * all come from this profile, built once from the settings.
     */
    private val profile = MovementProfile.from(settings.movement, settings.navigation)
    /**
     * Shared by the path finder, resolveStart and goalCandidates, so start and goal cells pass the
     * same standability test the search uses.
     */
    private val evaluator = MovementNodeEvaluator()
    private val pathfinder = HumanoidPathfinder(evaluator)
    private val smoother = PathSmoother()
    private val movement = ActionMovementController(movementApplier, profile)
    private var debugService: HumanoidDebugService? = null

    private var task: SimpleNavigationTask? = null
    private var goal: HumanoidGoal? = null
    private var tickCount = 0L
    /**
     * Ticks spent chasing a follow target since the last plan; reaching
     * profile.repathIntervalTicks forces a new plan.
     */
    private var ticksSinceRepath = 0
    /**
     * Re-plans made for the current task after Stuck reports, compared with
     * profile.maxRecoveryAttempts in recover.
     */
    private var recoveryAttempts = 0
    // Cells the humanoid got stuck at, each kept until the tick stored with it.
    private val blockedUntilTick = HashMap<Triple<Int, Int, Int>, Long>()
    /**
     * Inputs and result of the last plan, kept for the debug view; previewPathDetailsTo overwrites
     * it as well.
     */
    private var lastPlanner: HumanoidPlannerDebugSnapshot? = null
    private var lastFailure: String? = null

    fun attachDebugControllers(behaviors: HumanoidBehaviorController, skin: HumanoidSkinController) {
        debugService = HumanoidDebugService(state, movement, behaviors, skin)
    }

    override fun navigateTo(goal: HumanoidGoal): NavigationTask {
        // A new goal always replaces the running one, which ends as Cancelled.
        task?.cancel()
        movement.clear()
        val newTask = SimpleNavigationTask()
        task = newTask
        this.goal = goal
        ticksSinceRepath = 0
        recoveryAttempts = 0
        // Cells blocked while heading for the previous goal are forgotten, so the new task plans
        // over the whole snapshot.
        blockedUntilTick.clear()
        lastFailure = null
        // A failed plan completes the new task at once through finish, so the caller can get back
        // a task that is already done, carrying the failure outcome.
        when (val plan = plan(goal)) {
            is Plan.Planned -> {
                newTask.start()
                movement.begin(plan.path)
                updateDebug()
            }
            is Plan.Failed -> finish(plan.outcome)
        }
        return newTask
    }

    override fun previewPathDetailsTo(goal: HumanoidGoal): List<HumanoidPathPreviewPoint> {
        // Plans without touching the task or the walk, but uses the current blocked cells and
        // replaces lastPlanner; an empty list means no path or no world.
        val plan = plan(goal) as? Plan.Planned ?: return emptyList()
        val world = state.location?.world ?: return emptyList()
        // Node actions are matched to the preview enum by constant name, so valueOf throws
        // IllegalArgumentException if an action has no preview constant of the same name.
        return plan.path.nodes.map { node ->
            HumanoidPathPreviewPoint(node.center(world), HumanoidPathPreviewAction.valueOf(node.action.name))
        }
    }

    override fun stop(): Boolean {
        // False when there is no task or cancel reports false; the task stays in place so its
        // outcome remains readable through currentTask.
        val stopped = task?.cancel() == true
        movement.clear()
        // With the goal gone, later ticks only clear movement and return.
        goal = null
        updateDebug()
        return stopped
    }

    override fun currentTask(): NavigationTask? = task

    override fun isNavigating(): Boolean = task?.status == NavigationStatus.RUNNING

    fun tick() {
        tickCount++
        blockedUntilTick.entries.removeIf { it.value <= tickCount }
        val activeTask = task ?: return
        val activeGoal = goal
        // A task cancelled through its own cancel() stops the walk here.
        if (activeTask.status != NavigationStatus.RUNNING || activeGoal == null) {
            if (movement.currentNode() != null) movement.clear()
            return
        }
        // A humanoid that has despawned or has no location ends the task as InvalidTarget.
        val current = state.location?.takeIf { state.spawned } ?: return finish(NavigationOutcome.InvalidTarget)

        if (activeGoal is FollowGoal) {
            // A followed entity that is gone (a player who quit) counts like a target out of reach.
            val target = activeGoal.targetLocationProvider?.invoke()?.takeIf { activeGoal.entity?.isValid != false }
            // The world check comes before any distance, because Bukkit's Location.distance throws
            // IllegalArgumentException for locations in different worlds.
            if (target == null || target.world != current.world) return finish(NavigationOutcome.TargetMovedTooFar)
            // Close enough: halt and wait, the task keeps running while the target stays near.
            if (current.distance(target) <= max(activeGoal.distance, profile.closeEnoughDistance)) {
                // With goal.distance 3.0 and closeEnoughDistance 1.5, the humanoid halts once
                // within 3.0 blocks.
                if (movement.currentNode() != null) movement.clear()
                // Movement was cleared, so on the first tick the target is out of range again
                // there is no current node and a plan is made at once.
                ticksSinceRepath = 0
                return updateDebug()
            }
            // Counted only while out of range; with an interval of 20 a moving target is
            // re-planned to every 20 ticks even while a path is still being walked.
            ticksSinceRepath++
            if (movement.currentNode() == null || ticksSinceRepath >= profile.repathIntervalTicks) {
                ticksSinceRepath = 0
                when (val plan = plan(activeGoal)) {
                    is Plan.Planned -> movement.begin(plan.path)
                    is Plan.Failed -> return finish(plan.outcome)
                }
            }
        } else if (reachedEarly(activeGoal, current)) {
            return finish(NavigationOutcome.Success)
        }

        // Read before movement.tick so a Stuck report can name the node being walked, which
        // recover then blocks.
        val node = movement.currentNode()
        when (val outcome = movement.tick(current)) {
            null -> updateDebug()
            // A follow path that ends waits for the next re-plan instead of finishing.
            NavigationOutcome.Success -> if (activeGoal is FollowGoal) updateDebug() else finish(NavigationOutcome.Success)
            NavigationOutcome.Stuck -> recover(activeGoal, node?.let { Triple(it.x, it.y, it.z) })
            else -> finish(outcome)
        }
    }

    /**
     * Re-plans around the cell the humanoid got stuck at, up to maxRecoveryAttempts times.
     */
    private fun recover(goal: HumanoidGoal, stuckAt: Triple<Int, Int, Int>?) {
        // The check precedes the increment: with a limit of 2, the first two Stuck reports re-plan
        // and the third ends the task as Stuck. The count is reset only by navigateTo.
        if (recoveryAttempts >= profile.maxRecoveryAttempts) {
            return finish(NavigationOutcome.Stuck)
        }
        recoveryAttempts++
        stuckAt?.let { blockedUntilTick[it] = tickCount + profile.blockedEdgeMemoryTicks }
        // The stuck cell is now in the blocked set handed to the path finder, so the new plan
        // avoids it until its memory expires; a null node blocks nothing.
        when (val plan = plan(goal)) {
            is Plan.Planned -> {
                movement.begin(plan.path)
                updateDebug()
            }
            is Plan.Failed -> finish(plan.outcome)
        }
    }

    /**
     * Goals with a radius or a level end as soon as the humanoid is inside them; a block goal ends
     * with its path.
     */
    private fun reachedEarly(goal: HumanoidGoal, current: Location): Boolean = when (goal) {
        is NearGoal -> goal.location.world == current.world && current.distance(goal.location) <= goal.radius
        is XZGoal -> hypot(current.x - (goal.location.blockX + 0.5), current.z - (goal.location.blockZ + 0.5)) <= goal.radius
        is YGoal -> state.grounded && abs(current.y - goal.y) <= goal.tolerance
        is BlockGoal, is FollowGoal -> false
    }

    /**
     * Completes whichever task is current, stops the walk and records the outcome text as the
     * failure reason unless it is Success.
     */
    private fun finish(outcome: NavigationOutcome) {
        movement.clear()
        task?.complete(outcome)
        lastFailure = if (outcome == NavigationOutcome.Success) null else outcome.toString()
        updateDebug()
    }

    private fun plan(goal: HumanoidGoal): Plan {
        // Every failure here comes back as an outcome rather than an exception, so navigateTo,
        // tick and recover can finish the task with it.
        val current = state.location?.takeIf { state.spawned } ?: return Plan.Failed(NavigationOutcome.InvalidTarget)
        val world = current.world ?: return Plan.Failed(NavigationOutcome.InvalidTarget)
        // A YGoal has no point to reach; its raw target below becomes the humanoid's own column at
        // the goal's Y.
        val target: Location? = when (goal) {
            is BlockGoal -> goal.location
            is NearGoal -> goal.location
            is XZGoal -> goal.location
            is YGoal -> null
            is FollowGoal -> goal.targetLocationProvider?.invoke() ?: return Plan.Failed(NavigationOutcome.TargetMovedTooFar)
        }
        if (target != null && target.world != world) {
            return Plan.Failed(if (goal is FollowGoal) NavigationOutcome.TargetMovedTooFar else NavigationOutcome.InvalidTarget)
        }
        // Only the target's chunk is checked up front; the path finder can still report
        // BlockedByUnloadedChunk on its own.
        if (target != null && !snapshotProvider.isChunkLoaded(world, target)) {
            return Plan.Failed(NavigationOutcome.BlockedByUnloadedChunk)
        }

        val rawStart = Triple(current.blockX, current.blockY, current.blockZ)
        val rawTarget = target?.let { Triple(it.blockX, it.blockY, it.blockZ) }
            ?: Triple(current.blockX, (goal as YGoal).y, current.blockZ)
        // The snapshot is the box around start and target, padded 8 blocks sideways and
        // maxDropHeight + 3 vertically: start (0, 65, 0), target (8, 66, 4) and maxDropHeight 3
        // give x -8..16, y 59..72, z -8..12.
        val vertical = profile.maxDropHeight + VERTICAL_MARGIN
        val snapshot = snapshotProvider.createSnapshot(
            world,
            min(rawStart.first, rawTarget.first) - HORIZONTAL_MARGIN,
            min(rawStart.second, rawTarget.second) - vertical,
            min(rawStart.third, rawTarget.third) - HORIZONTAL_MARGIN,
            max(rawStart.first, rawTarget.first) + HORIZONTAL_MARGIN,
            max(rawStart.second, rawTarget.second) + vertical,
            max(rawStart.third, rawTarget.third) + HORIZONTAL_MARGIN,
        )
        val bounds = "(${snapshot.minX},${snapshot.minY},${snapshot.minZ})..(${snapshot.maxX},${snapshot.maxY},${snapshot.maxZ})"
        val start = resolveStart(snapshot, rawStart)
        val candidates = goalCandidates(goal, snapshot, rawStart, rawTarget, target)
        // A copy of the cells still remembered as stuck; the debug snapshot records its size.
        val blocked = blockedUntilTick.keys.toSet()

        // Stays NoPath when no start cell is standable or no goal cell is; chosen then stays null.
        var result: TraversalPlanResult = TraversalPlanResult.NoPath
        var chosen: Triple<Int, Int, Int>? = null
        if (start != null) {
            // The nearest few candidates are tried in order; the first path found wins.
            for (candidate in candidates.take(MAX_GOAL_ATTEMPTS)) {
                chosen = candidate
                result = pathfinder.findPath(
                    snapshot, start.first, start.second, start.third,
                    candidate.first, candidate.second, candidate.third,
                    profile, state.health, state.invincible, blocked,
                )
                if (result is TraversalPlanResult.Success) break
            }
        }
        lastPlanner = HumanoidPlannerDebugSnapshot(
            rawStart = rawStart,
            resolvedStart = start,
            rawTarget = rawTarget,
            goalCandidates = candidates,
            chosenGoal = chosen,
            blockedNodeCount = blocked.size,
            plannerBounds = bounds,
            result = result.javaClass.simpleName,
        )
        return when (result) {
            is TraversalPlanResult.Success -> Plan.Planned(smoother.smooth(result.path))
            TraversalPlanResult.NoPath -> Plan.Failed(NavigationOutcome.NoPath)
            TraversalPlanResult.BlockedByUnloadedChunk -> Plan.Failed(NavigationOutcome.BlockedByUnloadedChunk)
            TraversalPlanResult.BlockedByLethalFall -> Plan.Failed(NavigationOutcome.BlockedByLethalFall)
        }
    }

    /**
     * The humanoid's own cell, else the cell above or the first one below it that it can stand in.
     */
    private fun resolveStart(snapshot: HumanoidWorldSnapshot, rawStart: Triple<Int, Int, Int>): Triple<Int, Int, Int>? {
        val (x, y, z) = rawStart
        // Offsets are tried in order, with maxDropHeight 3 giving 0, 1, -1, -2, -3, -4, so a start
        // is found while the humanoid is a little above or below a standable cell; null if none
        // passes.
        return (listOf(0, 1) + (-1 downTo -(profile.maxDropHeight + 1)))
            .map { dy -> Triple(x, y + dy, z) }
            .firstOrNull { (cx, cy, cz) -> evaluator.canStandAt(snapshot, cx, cy, cz) }
    }

    /**
     * Standable cells that satisfy the goal, best first: a block and its neighbours above and
     * below; cells within a radius of the target; the whole XZ column; or a Y level nearest the
     * start.
     */
    private fun goalCandidates(
        goal: HumanoidGoal,
        snapshot: HumanoidWorldSnapshot,
        rawStart: Triple<Int, Int, Int>,
        rawTarget: Triple<Int, Int, Int>,
        target: Location?,
    ): List<Triple<Int, Int, Int>> {
        val (tx, ty, tz) = rawTarget
        // sortedBy is stable, so for an XZ goal with start Y 65 the column order is 65, 64, 66,
        // 63, 67 and so on, lower first on equal distance. A YGoal lists every column of the
        // snapshot, nearest first.
        val cells = when (goal) {
            is BlockGoal -> listOf(0, 1, -1).map { Triple(tx, ty + it, tz) }
            is XZGoal -> (snapshot.minY..snapshot.maxY).sortedBy { abs(it - rawStart.second) }.map { Triple(tx, it, tz) }
            is YGoal -> (snapshot.minX..snapshot.maxX).flatMap { x -> (snapshot.minZ..snapshot.maxZ).map { z -> Triple(x, goal.y, z) } }
                .sortedBy { hypot((it.first - rawStart.first).toDouble(), (it.third - rawStart.third).toDouble()) }
            is NearGoal -> nearCells(rawTarget, requireNotNull(target), goal.radius)
            is FollowGoal -> nearCells(rawTarget, requireNotNull(target), max(goal.distance, profile.closeEnoughDistance))
        }
        // Filtering last keeps the ordering above, and plan then tries only the first three
        // standable cells.
        return cells.filter { (x, y, z) -> evaluator.canStandAt(snapshot, x, y, z) }
    }

    private fun nearCells(raw: Triple<Int, Int, Int>, target: Location, radius: Double): List<Triple<Int, Int, Int>> {
        // A radius of 1.5 gives reach 2, a 5 × 5 × 5 cube of 125 cells. Each cell is measured from
        // its floor centre (x + 0.5, y, z + 0.5) to the exact target and kept only within the
        // radius.
        val reach = ceil(radius).toInt()
        val around = (-reach..reach).flatMap { dx ->
            (-reach..reach).flatMap { dy -> (-reach..reach).map { dz -> Triple(raw.first + dx, raw.second + dy, raw.third + dz) } }
        }.map { cell -> cell to Location(target.world, cell.first + 0.5, cell.second.toDouble(), cell.third + 0.5).distance(target) }
            .filter { it.second <= radius }
            .sortedBy { it.second }
            .map { it.first }
        // The target's own column comes first; distinct keeps a failed cell from being planned twice.
        return (listOf(0, 1, -1).map { Triple(raw.first, raw.second + it, raw.third) } + around).distinct()
    }

    private fun updateDebug() {
        // Does nothing unless debug is enabled and attachDebugControllers has created the service.
        if (!settings.debug.enabled) return
        val service = debugService ?: return
        service.update(
            goalDescription = goal?.let(::describe),
            navigationStatus = task?.status ?: NavigationStatus.PENDING,
            failureReason = lastFailure,
            plannerSnapshot = lastPlanner,
        )
    }

    private fun describe(goal: HumanoidGoal): String = when (goal) {
        is BlockGoal -> "block(${goal.location.blockX},${goal.location.blockY},${goal.location.blockZ})"
        is NearGoal -> "near(${goal.location.blockX},${goal.location.blockY},${goal.location.blockZ} r=${goal.radius})"
        is XZGoal -> "xz(${goal.location.blockX},${goal.location.blockZ} r=${goal.radius})"
        is YGoal -> "y(${goal.y} tolerance=${goal.tolerance})"
        is FollowGoal -> "follow(${goal.targetUuid} d=${goal.distance})"
    }

    /**
     * Result of plan: either a smoothed path to walk or an outcome the task can finish with.
     */
    private sealed interface Plan {
        data class Planned(val path: TraversalPath) : Plan
        data class Failed(val outcome: NavigationOutcome) : Plan
    }

    companion object {
        /**
         * Blocks added on each horizontal side of the start and target box.
         */
        private const val HORIZONTAL_MARGIN = 8
        /**
         * Added above and below on top of maxDropHeight, so a drop of the full height and a little
         * more fits inside the snapshot.
         */
        private const val VERTICAL_MARGIN = 3
        /**
         * Number of ranked goal cells handed to the path finder before plan gives up with the last
         * result.
         */
        private const val MAX_GOAL_ATTEMPTS = 3
    }
}
