/*
 * Checks that navigator.follow brings a humanoid within 1.5 blocks of a moving player and holds it
 * still once there, with the task still RUNNING. The task is expected to end with
 * TargetMovedTooFar when the player goes to another world or quits.
 */
package lol.simeon.humanoid

import lol.simeon.humanoid.StandInHost.at
import lol.simeon.humanoid.StandInHost.server
import lol.simeon.humanoid.api.create
import lol.simeon.humanoid.api.navigation.NavigationOutcome
import lol.simeon.humanoid.api.navigation.NavigationStatus
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class FollowTest {
    @AfterEach fun tearDown() = StandInHost.cleanUp()

    @Test fun followsAMovingPlayerStopsNearItAndFailsWhenItLeavesTheWorld() {
        val world = StandInHost.flatWorld()
        val h = StandInHost.factory.create { name = "Dog" }.spawn(at(world, 0.5, 0.5))
        val alice = server.join("Alice", at(world, 8.5, 0.5))
        val task = h.navigator.follow(alice)
        // Eighty ticks are allowed to cover the eight blocks to Alice.
        server.tick(80)
        assertTrue(h.state.location!!.distance(alice.location) <= 1.5)
        alice.setLocation(at(world, 8.5, 10.5))
        server.tick(100)
        val rest = h.state.location!!
        assertTrue(rest.distance(alice.location) <= 1.5)
        // Alice stays put for 20 more ticks, and the humanoid's location does not change, so it
        // waits rather than circling her.
        server.tick(20)
        assertEquals(rest, h.state.location)
        assertEquals(NavigationStatus.RUNNING, task.status)
        alice.teleport(at(StandInHost.flatWorld(), 0.5, 0.5))
        server.tick()
        assertEquals(NavigationOutcome.TargetMovedTooFar, task.outcome)
        val bob = server.join("Bob", at(world, 6.5, 6.5))
        val again = h.navigator.follow(bob)
        // Bob quits before any tick, so the new task ends on its first tick.
        server.quit(bob)
        server.tick()
        assertEquals(NavigationOutcome.TargetMovedTooFar, again.outcome)
    }
}
