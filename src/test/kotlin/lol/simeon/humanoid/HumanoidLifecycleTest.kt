/*
 * Tests spawning, moving and removing a humanoid by the packets that players receive and by the
 * state the humanoid reports. addedIds and tabRemovals pull entity ids and tab-list profile ids
 * out of a player's captured packets. The tests check registration in HumanoidRuntimeRegistry,
 * falling under gravity, refused calls before spawn, and delayed sending to players who join later
 * or arrive from another world.
 */
package lol.simeon.humanoid

import lol.simeon.humanoid.StandInHost.at
import lol.simeon.humanoid.StandInHost.factory
import lol.simeon.humanoid.StandInHost.server
import lol.simeon.humanoid.api.create
import lol.simeon.humanoid.core.manager.HumanoidRuntimeRegistry
import net.minecraft.network.protocol.game.*
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.util.Vector
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class HumanoidLifecycleTest {
    private val world = StandInHost.flatWorld()

    @AfterEach
    fun tearDown() = StandInHost.cleanUp()

    private fun CraftPlayer.addedIds() = sentPackets.filterIsInstance<ClientboundAddEntityPacket>().map { it.entityId }
    private fun CraftPlayer.tabRemovals() = sentPackets.filterIsInstance<ClientboundPlayerInfoRemovePacket>().flatMap { it.profileIds }

    @Test
    fun `spawn announces the humanoid, registers it and lets it fall onto the floor`() {
        val alice = server.join("Alice", at(world, 5.5, 5.5))
        // It spawns at y 70, five blocks above the standing height of 65.
        val h = factory.create { name = "Bob" }.spawn(at(world, 0.5, 0.5, 70.0))

        // Alice was present before the spawn and receives exactly these five packets in this
        // order.
        assertEquals(
            listOf(
                ClientboundPlayerInfoUpdatePacket::class, ClientboundAddEntityPacket::class,
                ClientboundSetEntityDataPacket::class, ClientboundRotateHeadPacket::class,
                ClientboundTeleportEntityPacket::class,
            ),
            alice.sentPackets.map { it::class },
        )
        val id = alice.addedIds().single()
        assertTrue(h.state.spawned)
        assertEquals(id, h.state.entityId)
        assertEquals(70.0, h.state.location!!.y)
        assertSame(h, HumanoidRuntimeRegistry.get(id))

        server.tick()
        // After one tick it has started to fall but has not landed, so it is not grounded.
        assertTrue(h.state.location!!.y in 65.0..69.9)
        assertFalse(h.state.grounded)
        // Forty ticks are enough to land on the floor and count as grounded.
        server.tick(40)
        assertEquals(65.0, h.state.location!!.y)
        assertTrue(h.state.grounded)
    }

    @Test
    fun `teleport, lookAt and remove`() {
        val alice = server.join("Alice", at(world, 5.5, 5.5))
        val h = factory.create { name = "Bob" }.spawn(at(world, 0.5, 0.5))
        val id = h.state.entityId!!

        h.teleport(at(world, 3.5, -2.5))
        assertEquals(3.5, h.state.location!!.x)
        val moved = alice.sentPackets.filterIsInstance<ClientboundTeleportEntityPacket>().last().change.position
        assertEquals(3.5 to -2.5, moved.x to moved.z)

        // From x 3.5, y 65 the target lies 10 blocks toward positive x and 10 up. That gives a yaw
        // of -90, and a pitch of -45 from atan(10/10), negative for looking up, which means the
        // angles are measured from the location's own y.
        h.lookAt(at(world, 13.5, -2.5, 75.0))
        assertEquals(-90.0f, h.state.location!!.yaw, 1e-4f)
        assertEquals(-45.0f, h.state.location!!.pitch, 1e-4f)

        // The first remove returns true, and the second returns false because nothing is left to
        // remove.
        assertTrue(h.remove())
        assertEquals(listOf(h.settings.identity.uuid), alice.tabRemovals())
        assertArrayEquals(intArrayOf(id), alice.sentPackets.filterIsInstance<ClientboundRemoveEntitiesPacket>().single().entityIds)
        assertNull(HumanoidRuntimeRegistry.get(id))
        assertFalse(h.state.spawned)
        assertNull(h.state.entityId)
        assertFalse(h.remove())
    }

    @Test
    fun `spawn twice, look along zero and moves while not spawned are refused`() {
        val h = factory.create { name = "Bob" }
        assertThrows<IllegalStateException> { h.teleport(at(world, 0.5, 0.5)) }
        assertThrows<IllegalStateException> { h.lookAt(at(world, 0.5, 0.5)) }
        h.spawn(at(world, 0.5, 0.5))
        assertThrows<IllegalStateException> { h.spawn(at(world, 2.5, 2.5)) }
        // A zero vector has no direction to look along.
        assertThrows<IllegalArgumentException> { h.lookAlong(Vector()) }
    }

    @Test
    fun `a player who joins or changes world later gets the humanoid two ticks after`() {
        val elsewhere = StandInHost.flatWorld()
        val carol = server.join("Carol", at(elsewhere, 0.5, 0.5))
        val h = factory.create { name = "Bob" }.spawn(at(world, 0.5, 0.5))
        val bob = server.join("Bob", at(world, 5.5, 5.5))

        // Bob joined after the spawn and does not have the humanoid after one tick; it arrives on
        // the second.
        server.tick()
        assertEquals(emptyList<Int>(), bob.addedIds())
        server.tick()
        assertEquals(listOf(h.state.entityId), bob.addedIds())
        assertTrue(bob.sentPackets.any { it is ClientboundPlayerInfoUpdatePacket })
        // Carol is in another world, so she receives nothing.
        assertEquals(emptyList<Int>(), carol.addedIds())

        // Carol enters the humanoid's world and gets it two ticks later, the same delay as a join.
        carol.teleport(at(world, 2.5, 2.5))
        server.tick(2)
        assertEquals(listOf(h.state.entityId), carol.addedIds())
    }

    @Test
    fun `a humanoid hidden from tab leaves the list twenty ticks after spawn`() {
        val alice = server.join("Alice", at(world, 5.5, 5.5))
        val hidden = factory.create { name = "Hidden" }.spawn(at(world, 0.5, 0.5))
        factory.create { name = "Listed"; showInTab = true }.spawn(at(world, 2.5, 2.5))

        // The hidden humanoid stays in the tab list through tick 19 and leaves it on tick 20.
        // "Listed" sets showInTab and is never removed.
        server.tick(19)
        assertEquals(emptyList<Any>(), alice.tabRemovals())
        server.tick()
        assertEquals(listOf(hidden.settings.identity.uuid), alice.tabRemovals())
    }
}
