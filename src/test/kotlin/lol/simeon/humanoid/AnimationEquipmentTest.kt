/*
 * Checks what a humanoid's animation and equipment calls send to watching players, read from the
 * packets recorded for each joined player. Each test gets a fresh flat world, a watcher Alice at
 * (5.5, 5.5) and a spawned humanoid Bob at (0.5, 0.5), and cleanUp resets the shared host
 * afterwards.
 */
package lol.simeon.humanoid

import lol.simeon.humanoid.StandInHost.at
import lol.simeon.humanoid.StandInHost.factory
import lol.simeon.humanoid.StandInHost.server
import lol.simeon.humanoid.api.animation.HumanoidAnimation
import lol.simeon.humanoid.api.create
import lol.simeon.humanoid.api.equipment.HumanoidEquipmentSlot.HEAD
import net.minecraft.network.protocol.game.ClientboundAnimatePacket
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.entity.Pose
import org.bukkit.Material
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class AnimationEquipmentTest {
    private val world = StandInHost.flatWorld()
    private val alice = server.join("Alice", at(world, 5.5, 5.5))
    private val h = factory.create { name = "Bob" }.spawn(at(world, 0.5, 0.5))

    @AfterEach
    fun tearDown() = StandInHost.cleanUp()

    private fun CraftPlayer.swings() = sentPackets.filterIsInstance<ClientboundAnimatePacket>()
    /**
     * Takes Alice's last entity-data packet and its single entry with the pose accessor's id, so
     * it reflects the latest pose change.
     */
    private fun poseSent() = alice.sentPackets.filterIsInstance<ClientboundSetEntityDataPacket>().last()
        .packedItems.single { it.id == Entity.DATA_POSE.id() }.value

    @Test
    fun `a swing is sent and a loop replays every interval until stopped`() {
        h.animations.swingMainHand()
        val swing = alice.swings().single()
        // The test expects action 0 and the humanoid's entity id after swingMainHand.
        assertEquals(0 to h.state.entityId, swing.action to swing.entityId)

        h.animations.startLoop("wave", HumanoidAnimation.SwingOffHand, 3)
        // Records which of ticks 1 to 7 added a swing packet: with interval 3 the loop plays on
        // ticks 1, 4 and 7, the first on the tick right after startLoop.
        val playedOn = (1..7).filter { val before = alice.swings().size; server.tick(); alice.swings().size > before }
        assertEquals(listOf(1, 4, 7), playedOn)
        assertTrue(h.animations.stopLoop("wave"))
        server.tick(6)
        // Six ticks after stopLoop add nothing: one main-hand swing, then three off-hand replays
        // sent as action 3.
        assertEquals(listOf(0, 3, 3, 3), alice.swings().map { it.action })
    }

    @Test
    fun `a jump lifts the humanoid off the floor`() {
        server.tick(2)
        h.animations.jump()
        server.tick()
        // One tick after the jump the feet must be above 65.2 and the humanoid no longer grounded.
        assertTrue(h.state.location!!.y > 65.2)
        assertFalse(h.state.grounded)
    }

    @Test
    fun `crouch and crawl send the pose, crouch off also ends crawling`() {
        h.animations.setCrouching(true)
        assertEquals(Pose.CROUCHING, poseSent())
        h.animations.setCrawling(true)
        assertEquals(Pose.SWIMMING, poseSent())
        h.animations.setCrouching(false)
        // Crawling is sent as Pose.SWIMMING, and turning crouching off returns to STANDING
        // although crawling was never switched off.
        assertEquals(Pose.STANDING, poseSent())
    }

    @Test
    fun `equipment is sent, copied, cleared and shown to a player who joins later`() {
        val helmet = ItemStack(Material.IRON_HELMET, 1)
        h.equipment.set(HEAD, helmet)
        // Changing the caller's stack after set must not reach the humanoid: the packet and the
        // stored item both keep amount 1.
        helmet.amount = 7
        val sent = alice.sentPackets.filterIsInstance<ClientboundSetEquipmentPacket>().single().slots.single()
        assertEquals(EquipmentSlot.HEAD to Material.IRON_HELMET, sent.first to sent.second.material)

        val worn = h.equipment.get(HEAD)!!
        assertEquals(ItemStack(Material.IRON_HELMET, 1), worn)
        worn.amount = 5
        // Changing the stack returned by get must leave the worn item at amount 1.
        assertEquals(1, h.equipment.get(HEAD)!!.amount)

        val carol = server.join("Carol", at(world, 2.5, 2.5))
        server.tick(2)
        // Carol joins after the helmet was put on and, within two ticks, must receive exactly one
        // equipment packet carrying it.
        val synced = carol.sentPackets.filterIsInstance<ClientboundSetEquipmentPacket>().single().slots.single()
        assertEquals(EquipmentSlot.HEAD to Material.IRON_HELMET, synced.first to synced.second.material)

        h.equipment.clear()
        assertEquals(emptyMap<Any, Any>(), h.equipment.snapshot())
        // clear must empty the snapshot and send Alice a HEAD slot holding an empty item.
        assertTrue(alice.sentPackets.filterIsInstance<ClientboundSetEquipmentPacket>().last().slots.single().second.isEmpty)
    }
}
