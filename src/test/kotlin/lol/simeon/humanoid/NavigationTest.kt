/*
 * Tests the navigator: moving to a target over a step and a drop, debug info, path previews that
 * move nothing, failure outcomes, cancellation, limits on falls, goal types, and the stuck check.
 * finish ticks the server only while a task has no outcome. Some failures are checked right after
 * moveTo returns, without any tick, so those outcomes are set at once.
 */
package lol.simeon.humanoid

import kotlinx.coroutines.runBlocking
import lol.simeon.humanoid.StandInHost.at
import lol.simeon.humanoid.StandInHost.factory
import lol.simeon.humanoid.StandInHost.server
import lol.simeon.humanoid.api.Humanoid
import lol.simeon.humanoid.api.behavior.MoveToBehavior
import lol.simeon.humanoid.api.builder.HumanoidSettingsBuilder
import lol.simeon.humanoid.api.create
import lol.simeon.humanoid.api.navigation.HumanoidPathPreviewAction.*
import lol.simeon.humanoid.api.navigation.NavigationOutcome
import lol.simeon.humanoid.api.navigation.NavigationOutcome.*
import lol.simeon.humanoid.api.navigation.NavigationStatus
import lol.simeon.humanoid.api.navigation.NavigationTask
import lol.simeon.humanoid.api.navigation.goal.NearGoal
import lol.simeon.humanoid.api.navigation.goal.XZGoal
import lol.simeon.humanoid.api.navigation.goal.YGoal
import lol.simeon.humanoid.core.navigation.SimpleNavigationTask
import org.bukkit.Material
import org.bukkit.craftbukkit.CraftWorld
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class NavigationTest {
    @AfterEach fun tearDown() = StandInHost.cleanUp()

    /** A ledge one block up across x 3..5 and a pit two blocks down from x 6 on, over all z. */
    private fun stepWorld(): CraftWorld = StandInHost.flatWorld().also {
        it.fill(3, 65, -32, 5, 65, 31, Material.STONE)
        // Clearing y 64 and keeping stone at y 63 lowers the standing height from 66 on the ledge
        // to 64 from x 6 on.
        it.fill(6, 64, -32, 31, 64, 31, Material.AIR)
        it.fill(6, 63, -32, 31, 63, 31, Material.STONE)
    }

    /**
     * The name is set first so that the caller's block can override it or any other setting.
     */
    private fun spawn(world: CraftWorld, block: HumanoidSettingsBuilder.() -> Unit = {}): Humanoid =
        factory.create { name = "Walker"; block() }.spawn(at(world, 0.5, 0.5))

    /**
     * Returns null if the task is still running after the given number of ticks.
     */
    private fun finish(task: NavigationTask, ticks: Int = 200): NavigationOutcome? {
        repeat(ticks) { if (task.outcome == null) server.tick() }
        return task.outcome
    }

    @Test fun walksUpAStepAndDownADropToTheGoal() {
        val world = stepWorld()
        val h = spawn(world)
        val task = h.navigator.moveTo(at(world, 9.5, 0.5, 64.0))
        assertEquals(NavigationStatus.RUNNING, task.status)
        assertEquals(Success, finish(task))
        // Once the task is complete, awaitCompletion returns the same outcome without waiting.
        assertEquals(Success, runBlocking { task.awaitCompletion() })
        val loc = h.state.location!!
        assertEquals(listOf(9, 0, 64.0), listOf(loc.blockX, loc.blockZ, loc.y))
    }

    @Test fun debugInfoTellsTheGoalWaypointPlanAndFailure() {
        val world = stepWorld()
        // Debug must be enabled, or debugInfo is not filled in.
        val h = spawn(world) { debug { enabled = true } }
        h.behaviors.start(MoveToBehavior(at(world, 9.5, 0.5, 64.0)))
        server.tick(3)
        val info = h.state.debugInfo!!
        assertEquals("block(9,64,0)", info.currentGoal)
        assertEquals(NavigationStatus.RUNNING, info.navigationStatus)
        // The first waypoint after the start is x 2.5, the last flat point before the step up, as
        // the preview below shows.
        assertEquals(at(world, 2.5, 0.5), info.nextWaypoint)
        assertEquals("moveTo(9, 64, 0)", info.activeBehavior)
        assertTrue(info.plannerDetails!!.startsWith("start raw=(0,65,0) resolved=(0,65,0) target raw=(9,64,0)"))
        assertTrue("chosen=(9,64,0)" in info.plannerDetails!!)
        // A target at y 80 is in open air, so the new task fails at once with NoPath, and the
        // debug info shows that failure.
        h.navigator.moveTo(at(world, 0.5, 0.5, 80.0))
        assertEquals("NoPath", h.state.debugInfo!!.lastFailureReason)
        assertEquals(NavigationStatus.FAILED, h.state.debugInfo!!.navigationStatus)
    }

    @Test fun previewListsTheStepAndTheDropAndMovesNothing() {
        val world = stepWorld()
        val h = spawn(world)
        val points = h.navigator.previewPathDetailsTo(at(world, 9.5, 0.5, 64.0))
        // Trace along x: walk from the start to the edge at 2.5, step up at 3.5 onto y 66, walk
        // the ledge to 5.5, drop at 6.5 onto y 64, then walk to 9.5.
        assertEquals(
            listOf(0.5 to WALK, 2.5 to WALK, 3.5 to STEP_UP, 5.5 to WALK, 6.5 to DROP, 9.5 to WALK),
            points.map { it.location.x to it.action },
        )
        assertEquals(listOf(65.0, 65.0, 66.0, 66.0, 64.0, 64.0), points.map { it.location.y })
        assertEquals(h.navigator.previewPathTo(at(world, 9.5, 0.5, 64.0)), points.map { it.location })
        server.tick(5)
        // Previewing neither moves the humanoid nor leaves a current task.
        assertEquals(at(world, 0.5, 0.5), h.state.location)
        assertNull(h.navigator.currentTask())
    }

    @Test fun failuresEndTheTaskWithTheirReason() {
        val world = StandInHost.flatWorld()
        val h = spawn(world)
        // The stone walls, one block thick and two high, with a hollow inside, enclose the target
        // at x 10.5, z 0.5, so there is no path.
        world.fill(7, 65, -3, 13, 66, 3, Material.STONE)
        world.fill(8, 65, -2, 12, 66, 2, Material.AIR)
        assertEquals(NoPath, h.navigator.moveTo(at(world, 10.5, 0.5)).outcome)
        // Chunk (1, 0) spans x 16 to 31 and z 0 to 15, which holds the target at x 20.5.
        world.unloadChunk(1, 0)
        assertEquals(BlockedByUnloadedChunk, h.navigator.moveTo(at(world, 20.5, 0.5)).outcome)
        // A target in another world is invalid, and the failed task stays as the current task.
        assertEquals(InvalidTarget, h.navigator.moveTo(at(StandInHost.flatWorld(), 2.5, 0.5)).outcome)
        assertEquals(NavigationStatus.FAILED, h.navigator.currentTask()!!.status)

        val first = h.navigator.moveTo(at(world, -8.5, 0.5))
        // Starting a new move cancels the one that was running.
        val second = h.navigator.moveTo(at(world, 0.5, -8.5))
        assertEquals(Cancelled, first.outcome)
        assertTrue(h.navigator.stop())
        assertEquals(Cancelled, second.outcome)
        assertEquals(Cancelled, runBlocking { second.awaitCompletion() })
        val third = h.navigator.moveTo(at(world, -8.5, 0.5))
        server.tick(5)
        // After cancel, a later complete(Success) changes neither the status nor the outcome, and
        // the humanoid stops moving.
        assertTrue(third.cancel())
        (third as SimpleNavigationTask).complete(Success)
        assertEquals(NavigationStatus.CANCELLED, third.status)
        val held = h.state.location
        server.tick(5)
        assertEquals(held, h.state.location)
        assertEquals(Cancelled, third.outcome)
        assertFalse(h.navigator.isNavigating())
    }

    @Test fun aFallThatWouldKillIsRefused() {
        val world = StandInHost.flatWorld()
        // The floor from x 3 on is removed and a new floor is put in at y 58, so the goal lies six
        // blocks below the start.
        world.fill(3, 64, -32, 31, 64, 31, Material.AIR)
        world.fill(3, 58, -32, 31, 58, 31, Material.STONE)
        val goal = at(world, 8.5, 0.5, 59.0)
        // With health 2.0 and fall damage on, the six-block drop counts as lethal. With the
        // default health, the same drop appears in the preview.
        val fragile = spawn(world) { initialHealth = 2.0; navigation { allowFallDamage = true; maxFallDistance = 10 } }
        assertEquals(BlockedByLethalFall, fragile.navigator.moveTo(goal).outcome)
        val sturdy = spawn(world) { navigation { allowFallDamage = true; maxFallDistance = 10 } }
        assertTrue(sturdy.navigator.previewPathDetailsTo(goal).any { it.action == DROP })
    }

    @Test fun aDropNeedsAClearColumnAboveTheLanding() {
        val world = StandInHost.flatWorld()
        // The landing at x 3, z 0 has stone beneath it, but stone at y 65 and 66 fills the column
        // above it, so nothing can drop in and the planner gives NoPath.
        world.fill(3, 62, 0, 3, 62, 0, Material.STONE)
        world.fill(3, 64, 0, 3, 64, 0, Material.AIR)
        world.fill(3, 65, 0, 3, 66, 0, Material.STONE)
        assertEquals(NoPath, spawn(world).navigator.moveTo(at(world, 3.5, 0.5, 63.0)).outcome)
    }

    @Test fun goalKindsEndInsideTheirArea() {
        val world = stepWorld()
        val h = spawn(world)
        // Only y matters for this goal, so the humanoid ends up on the ledge at 66.
        assertEquals(Success, finish(h.navigator.navigateTo(YGoal(66))))
        assertEquals(66.0, h.state.location!!.y, 0.5)
        // XZGoal ignores height, so the humanoid ends on the pit floor at 64.
        assertEquals(Success, finish(h.navigator.navigateTo(XZGoal(at(world, 9.5, 4.5)))))
        assertEquals(listOf(9, 4, 64.0), h.state.location!!.let { listOf(it.blockX, it.blockZ, it.y) })
        val near = at(world, 9.5, -6.5, 64.0)
        assertEquals(Success, finish(h.navigator.navigateTo(NearGoal(near, 3.0))))
        // The humanoid stops as soon as it is inside the radius of 3, which leaves it more than 2
        // blocks from the centre.
        assertTrue(h.state.location!!.distance(near) in 2.0..3.0)
    }

    @Test fun stuckOnlyAfterEveryRecoveryAttempt() {
        val world = StandInHost.flatWorld()
        // One recovery attempt is allowed, so the second blockage makes the task stuck.
        val h = spawn(world) { navigation { maxRecoveryAttempts = 1 } }
        val task = h.navigator.moveTo(at(world, -12.5, 0.5))
        // The glass pillar goes up after the path is planned, and it blocks the straight line
        // along z 0.5.
        world.fill(-6, 65, 0, -6, 66, 0, Material.GLASS)
        var backedAway = false
        var ticks = 0
        // Ticks until the humanoid leaves z 0.5 on its way round the pillar, or until 300 ticks
        // pass. It records any tick that moved it back toward positive x, away from the goal.
        while (h.state.location!!.z == 0.5 && ticks++ < 300) {
            val x = h.state.location!!.x
            server.tick()
            backedAway = backedAway || h.state.location!!.x > x
        }
        assertTrue(backedAway)
        // Stuck at the pillar once: re-planned round it. A ring round the goal now closes the way.
        assertNotEquals(0.5, h.state.location!!.z)
        assertEquals(NavigationStatus.RUNNING, task.status)
        // The walls at x -16 to -9 and z -4 to 5, with a hollow inside, close in the goal at x
        // -12.5.
        world.fill(-16, 65, -4, -9, 66, 5, Material.STONE)
        world.fill(-15, 65, -3, -10, 66, 4, Material.AIR)
        assertEquals(Stuck, finish(task, 300))
    }
}
