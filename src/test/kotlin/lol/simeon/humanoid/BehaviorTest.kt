/*
 * Runs behaviours on a humanoid spawned at (0.5, 0.5) of a fresh flat world and checks, tick by
 * tick, where it stands, which behaviour is primary, which way it faces and which packets nearby
 * players get. Patrol tests use the three other corners of a 4-block square whose fourth corner is
 * the spawn point.
 */
package lol.simeon.humanoid

import kotlin.math.abs
import lol.simeon.humanoid.StandInHost.at
import lol.simeon.humanoid.StandInHost.server
import lol.simeon.humanoid.api.Humanoid
import lol.simeon.humanoid.api.behavior.*
import lol.simeon.humanoid.api.create
import net.minecraft.network.protocol.game.ClientboundAnimatePacket
import org.bukkit.craftbukkit.CraftWorld
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class BehaviorTest {
    @AfterEach fun tearDown() = StandInHost.cleanUp()

    private val world: CraftWorld = StandInHost.flatWorld()
    private fun spawn(): Humanoid = StandInHost.factory.create { name = "Bot" }.spawn(at(world, 0.5, 0.5))
    private val points = listOf(at(world, 4.5, 0.5), at(world, 4.5, 4.5), at(world, 0.5, 4.5))

    /** Indices of the patrol points the humanoid stands at over [ticks], each run counted once. */
    private fun visits(h: Humanoid, ticks: Int): List<Int> = (1..ticks).mapNotNull {
        server.tick()
        // A point counts only within 0.4 blocks; ticks near no point are dropped and repeated
        // indices collapse, so 0, 0, 1, 1, 0 becomes 0, 1, 0.
        points.indexOfFirst { p -> p.distance(h.state.location!!) < 0.4 }.takeIf { it >= 0 }
    }.fold(listOf()) { seen, i -> if (seen.lastOrNull() == i) seen else seen + i }

    @Test fun moveToWalksThenIdles() {
        val h = spawn()
        h.behaviors.start(MoveToBehavior(at(world, 6.5, 3.5)))
        server.tick(10)
        assertTrue(h.behaviors.activePrimary() is MoveToBehavior)
        server.tick(60)
        assertEquals(IdleBehavior, h.behaviors.activePrimary())
        // After 70 ticks in all, MoveTo must have ended with Idle as primary and the humanoid on
        // block (6, 3).
        assertEquals(listOf(6, 3), h.state.location!!.let { listOf(it.blockX, it.blockZ) })
    }

    @Test fun patrolVisitsItsPointsInOrderAndLoops() {
        val h = spawn()
        h.behaviors.start(PatrolBehavior(points.map(SerializableLocation::from)))
        // A fourth visit at point 0 shows the patrol loops back to its first point.
        assertEquals(listOf(0, 1, 2, 0, 1), visits(h, 200).take(5))
    }

    @Test fun aPatrolLegThatFailsGoesOnToTheNextPoint() {
        val h = spawn()
        // The first leg's target carries a third argument of 80.0; the humanoid only has to reach
        // points[1], the second patrol point, within 80 ticks.
        h.behaviors.start(PatrolBehavior(listOf(at(world, 0.5, 0.5, 80.0), points[1]).map(SerializableLocation::from)))
        assertTrue(1 in visits(h, 80))
    }

    @Test fun suspendStopsThePatrolAndOnlyItsTokenResumesIt() {
        val h = spawn()
        h.behaviors.start(PatrolBehavior(points.map(SerializableLocation::from)))
        assertEquals(listOf(0), visits(h, 40))
        val token = h.behaviors.suspend()!!
        assertNull(h.behaviors.activePrimary())
        // The position is sampled after five ticks and must then stay unchanged for twenty more.
        server.tick(5)
        val held = h.state.location
        server.tick(20)
        assertEquals(held, h.state.location)
        // A token with another behaviorId is refused; only the original resumes, and the patrol
        // continues at point 1 instead of starting over.
        assertFalse(h.behaviors.resume(token.copy(behaviorId = "other")))
        assertTrue(h.behaviors.resume(token))
        assertEquals(listOf(1, 2, 0), visits(h, 150).take(3))
        assertTrue(h.behaviors.stop())
        assertNull(h.behaviors.activePrimary())
        assertFalse(h.navigator.isNavigating())
    }

    @Test fun minerSwingsEveryIntervalUntilAnotherBehaviourStarts() {
        val alice = server.join("Alice", at(world, 3.5, 3.5))
        val h = spawn()
        fun swings() = alice.sentPackets.count { it is ClientboundAnimatePacket && it.entityId == h.state.entityId && it.action == 0 }
        h.behaviors.start(MinerBehavior(intervalTicks = 5))
        server.tick(20)
        // Interval 5 over 20 ticks gives four swings with action 0 for this entity.
        assertEquals(4, swings())
        h.behaviors.start(IdleBehavior)
        server.tick(20)
        // Starting IdleBehavior replaces the miner, so the count stays at four.
        assertEquals(4, swings())
    }

    @Test fun looksAtTheNearestPlayerInRange() {
        server.join("Far", at(world, 20.5, 0.5))
        val h = spawn()
        h.behaviors.start(LookAtNearestPlayerBehavior(range = 8.0))
        server.tick(2)
        // Far stands 20 blocks away, outside range 8, so the yaw stays 0.
        assertEquals(0f, h.state.location!!.yaw)
        server.join("Alice", at(world, 6.5, 0.5))
        val carol = server.join("Carol", at(world, 0.5, -3.5))
        server.tick(2)
        // Alice is 6 blocks along +x and Carol 4 blocks along -z, so Carol is nearest and the
        // humanoid faces -z, yaw 180 or -180.
        assertEquals(180f, abs(h.state.location!!.yaw))
        server.quit(carol)
        server.tick(2)
        // Once Carol quits, Alice is nearest and yaw -90 faces +x.
        assertEquals(-90f, h.state.location!!.yaw)
    }

    @Test fun followBehaviourWalksToThePlayer() {
        val alice = server.join("Alice", at(world, 8.5, 5.5))
        val h = spawn()
        h.behaviors.start(FollowBehavior(alice.uniqueId))
        server.tick(100)
        // After 100 ticks the humanoid must be within 1.5 blocks of Alice.
        assertTrue(h.state.location!!.distance(alice.location) <= 1.5)
    }
}
