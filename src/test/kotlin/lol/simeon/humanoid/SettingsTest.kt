/*
 * Checks that settings set through the factory's create builder, or taken from a preset, end up
 * field by field in humanoid.settings and its state. After spawning, they must also reach the NMS
 * player and the tab-list profile that a nearby player receives. Expected values are built with
 * the settings constructors, so every field not named there must hold its default.
 */
package lol.simeon.humanoid

import java.util.UUID
import lol.simeon.humanoid.api.Humanoid
import lol.simeon.humanoid.api.HumanoidIdentity
import lol.simeon.humanoid.api.create
import lol.simeon.humanoid.api.preset.HumanoidPresets
import lol.simeon.humanoid.api.settings.HumanoidDebugSettings
import lol.simeon.humanoid.api.settings.HumanoidMovementSettings
import lol.simeon.humanoid.api.settings.HumanoidNavigationSettings
import lol.simeon.humanoid.api.settings.HumanoidSettings
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.ai.attributes.Attributes
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SettingsTest {
    @AfterEach
    fun cleanUp() = StandInHost.cleanUp()

    /**
     * Reads a field by reflection from the receiver's own runtime class. getDeclaredField does not
     * search superclasses, so an inherited field name throws NoSuchFieldException.
     */
    private fun Any.field(name: String): Any = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    /** The NMS player behind a spawned humanoid. */
    private fun nms(humanoid: Humanoid) = humanoid.field("handle").field("humanoidPlayer") as ServerPlayer

    @Test
    fun `builder settings, layered blocks and skin reach the humanoid and its player`() {
        val id = UUID.randomUUID()
        val humanoid = StandInHost.factory.create {
            name = "Ann"
            uuid = id
            skin("tex", "sig")
            initialHealth = 12.0
            invincible = true
            // Blocks of the same kind add up rather than replace. The second movement block sets
            // hasCollision, while the 0.3 speed and 20 degrees from this one stay, as the expected
            // value shows.
            movement { movementSpeed = 0.3; turnSpeedDegreesPerTick = 20f }
            movement { hasCollision = false }
            navigation { allowDrop = false }
            navigation { maxFallDistance = 5 }
            debug { enabled = true }
            debug { showPath = true }
        }
        val expected = HumanoidSettings(
            HumanoidIdentity(id, "Ann", "tex", "sig"),
            initialHealth = 12.0,
            invincible = true,
            movement = HumanoidMovementSettings(movementSpeed = 0.3, turnSpeedDegreesPerTick = 20f, hasCollision = false),
            navigation = HumanoidNavigationSettings(allowDrop = false, maxFallDistance = 5),
            debug = HumanoidDebugSettings(enabled = true, showPath = true),
        )
        assertEquals(expected, humanoid.settings)
        assertEquals(12.0, humanoid.state.health)
        assertTrue(humanoid.state.invincible)

        val world = StandInHost.flatWorld()
        // The viewer joins three blocks from the spawn point before the spawn, so the player-info
        // packet sent at spawn is among its sent packets.
        val viewer = StandInHost.server.join("Viewer", StandInHost.at(world, 3.5, 0.5))
        humanoid.spawn(StandInHost.at(world, 0.5, 0.5))
        val player = nms(humanoid)
        assertEquals(0.3, player.getAttribute(Attributes.MOVEMENT_SPEED).baseValue)
        assertEquals(12f, player.health)
        assertTrue(player.isInvulnerable)
        // single() fails the test unless that first player-info packet carries exactly one entry.
        val profile = viewer.sentPackets.filterIsInstance<ClientboundPlayerInfoUpdatePacket>().first().entries.single().profile
        assertEquals("tex", profile.getProperty("textures").value)
        assertEquals("sig", profile.getProperty("textures").signature)
    }

    @Test
    fun `guard preset gives guard movement and navigation`() {
        val identity = HumanoidIdentity(UUID.randomUUID(), "Guard")
        val humanoid = StandInHost.factory.create(HumanoidPresets.guard(identity))
        // The guard preset sets only speed 0.19, turn 10 and no diagonal movement; every other
        // field stays at its default.
        val expected = HumanoidSettings(
            identity,
            movement = HumanoidMovementSettings(movementSpeed = 0.19, turnSpeedDegreesPerTick = 10f),
            navigation = HumanoidNavigationSettings(allowDiagonalMovement = false),
        )
        assertEquals(expected, humanoid.settings)
    }
}
