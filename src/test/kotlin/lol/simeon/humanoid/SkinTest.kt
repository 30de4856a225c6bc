/*
 * Exercises a spawned humanoid's skin while a nearby player records what she is sent. It covers a
 * direct updateSkin, an asynchronous resolve from a profile the test server knows, and the
 * resolver's cache with refresh. JUnit creates a new instance per test method, so each test gets a
 * fresh world, a freshly joined Alice and a newly spawned Bob, which tearDown removes.
 */
package lol.simeon.humanoid

import java.util.UUID
import lol.simeon.humanoid.StandInHost.at
import lol.simeon.humanoid.StandInHost.factory
import lol.simeon.humanoid.StandInHost.server
import lol.simeon.humanoid.api.create
import lol.simeon.humanoid.api.equipment.HumanoidEquipmentSlot.MAIN_HAND
import lol.simeon.humanoid.api.skin.HumanoidSkinStatus.*
import lol.simeon.humanoid.core.manager.HumanoidRuntimeRegistry
import lol.simeon.humanoid.core.skin.MojangSkinResolver
import net.minecraft.network.protocol.game.*
import net.minecraft.world.entity.EquipmentSlot
import org.bukkit.Material
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class SkinTest {
    private val world = StandInHost.flatWorld()
    private val alice = server.join("Alice", at(world, 5.5, 5.5))
    private val h = factory.create { name = "Bob" }.spawn(at(world, 0.5, 0.5))

    @AfterEach
    fun tearDown() = StandInHost.cleanUp()

    /** The texture and signature of the last tab entry announced to Alice, null without textures. */
    private fun announcedTexture() = alice.sentPackets.filterIsInstance<ClientboundPlayerInfoUpdatePacket>().last()
        .entries.single().profile.getProperty("textures")?.let { it.value to it.signature }

    @Test
    fun `updateSkin re-announces the entity with the new textures and its worn items`() {
        val oldId = h.state.entityId!!
        h.equipment.set(MAIN_HAND, ItemStack(Material.DIAMOND_SWORD, 1))
        // Cleared so that each single() below counts only what updateSkin sends.
        alice.sentPackets.clear()

        // A skin change re-announces the entity. Alice gets one info removal for the uuid, one
        // removal of the old entity id, a new info entry with the textures, a spawn under a fresh
        // id and one equipment packet for that id.
        assertTrue(h.updateSkin("tex", "sig"))
        assertEquals("tex" to "sig", announcedTexture())
        assertEquals(listOf(h.settings.identity.uuid), alice.sentPackets.filterIsInstance<ClientboundPlayerInfoRemovePacket>().single().profileIds)
        assertArrayEquals(intArrayOf(oldId), alice.sentPackets.filterIsInstance<ClientboundRemoveEntitiesPacket>().single().entityIds)
        val newId = alice.sentPackets.filterIsInstance<ClientboundAddEntityPacket>().single().entityId
        assertNotEquals(oldId, newId)
        val worn = alice.sentPackets.filterIsInstance<ClientboundSetEquipmentPacket>().single()
        assertEquals(newId, worn.entityId)
        assertEquals(EquipmentSlot.MAINHAND to Material.DIAMOND_SWORD, worn.slots.single().let { it.first to it.second.material })
        assertEquals(APPLIED, h.skin.state.status)
        // The registry is checked only after one server tick; Bob is then found under the new id
        // and nothing is found under the old one.
        server.tick()
        assertSame(h, HumanoidRuntimeRegistry.get(newId))
        assertNull(HumanoidRuntimeRegistry.get(oldId))

        // Repeating the same texture and signature returns false. Clearing returns true and
        // re-announces a profile without a textures property.
        assertFalse(h.updateSkin("tex", "sig"))
        assertTrue(h.skin.clear())
        assertNull(announcedTexture())
        assertEquals(NONE, h.skin.state.status)
    }

    @Test
    fun `a known profile's skin is resolved then applied, an unknown one fails`() {
        val steve = UUID.randomUUID()
        server.addProfile(steve, "Steve", "steve-tex", "steve-sig")
        val queued = mutableListOf<Runnable>()

        // The executor argument only collects the apply step, so the status stays RESOLVING until
        // the test runs exactly one queued runnable itself.
        val applied = h.skin.resolveAndApplyAsync(steve) { queued += it }
        assertEquals(RESOLVING, h.skin.state.status)
        queued.single().run()
        assertEquals(APPLIED, applied.join().status)
        assertEquals(steve, h.skin.state.sourceUuid)
        assertEquals("steve-tex" to "steve-sig", announcedTexture())

        val failed = h.skin.resolveAndApplyAsync(UUID.randomUUID()).join()
        assertEquals(FAILED to false, failed.status to failed.hasTexture)
        assertEquals(FAILED, h.skin.state.status)
    }

    @Test
    fun `resolved skins are cached and refresh resolves the source again`() {
        // The resolver is reached statically, so its cache is emptied first to start this test
        // uncached.
        MojangSkinResolver.clearCache()
        val steve = UUID.randomUUID()
        server.addProfile(steve, "Steve", "old-tex", null)
        assertEquals(APPLIED, h.skin.resolveAndApplyAsync(steve).join().status)

        // Replacing the server's profile does not reach the cached entry. resolve still gives
        // old-tex, refresh reports RESOLVED rather than APPLIED, and Alice's latest announcement
        // still carries old-tex.
        server.addProfile(steve, "Steve", "new-tex", null)
        assertEquals("old-tex", MojangSkinResolver.resolve(steve).texture)
        assertEquals(RESOLVED, h.skin.refresh().join().status)
        assertEquals("old-tex" to null, announcedTexture())

        // Dropping only steve's cache entry lets refresh fetch new-tex and apply it.
        MojangSkinResolver.clearCache(steve)
        assertEquals(APPLIED, h.skin.refresh().join().status)
        assertEquals("new-tex" to null, announcedTexture())
    }
}
