/*
 * Tests the OnRange trigger and the player events that end a session. Each humanoid carries a
 * one-line RandomLineDialog, and the tests move a player around it, calling server.tick() after
 * each change so the runtime can check distance, line of sight and timeouts again. The last test
 * uses OnInteract together with a patrol. It checks that death, quitting and a change of world
 * each close the session and restore the patrol, while a teleport within the same world does not.
 */
package lol.simeon.humanoid

import com.destroystokyo.paper.event.player.PlayerUseUnknownEntityEvent
import lol.simeon.humanoid.api.behavior.DialogBehavior
import lol.simeon.humanoid.api.behavior.PatrolBehavior
import lol.simeon.humanoid.api.behavior.SerializableLocation
import lol.simeon.humanoid.api.create
import lol.simeon.humanoid.api.dialog.*
import lol.simeon.humanoid.dialog.runtime.HumanoidDialogs
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.event.player.PlayerChangedWorldEvent
import org.bukkit.inventory.EquipmentSlot
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class DialogRangeTest {
    private val world = StandInHost.flatWorld()
    private val server = StandInHost.server
    private val lines = RandomLineDialog(lines = listOf(DialogLine("Psst.")))

    @AfterEach
    fun tearDown() = StandInHost.cleanUp()

    /**
     * The patrol starts only when one is passed, so range tests run without a primary behaviour.
     */
    private fun npc(trigger: HumanoidDialogTrigger, behavior: PatrolBehavior? = null) = StandInHost.factory.create { name = "Watcher" }.apply {
        spawn(StandInHost.at(world, 0.5, 0.5))
        behavior?.let(behaviors::start)
        behaviors.attachDialog(DialogBehavior(trigger, lines))
    }

    @Test
    fun `walking into range with line of sight shows the dialog and walking out closes it`() {
        val npc = npc(OnRange(range = 4.0))
        // Alice starts ten blocks away, outside the range of 4.
        val alice = server.join("Alice", StandInHost.at(world, 10.5, 0.5))
        server.tick()
        assertNull(alice.shownDialog)
        // The stone sits at x 2 on the line between the humanoid at x 0.5 and Alice's next spot at
        // x 3.5. That spot is three blocks away and inside the range.
        world.setType(2, 66, 0, Material.STONE)
        alice.setLocation(StandInHost.at(world, 3.5, 0.5))
        server.tick()
        assertNull(alice.shownDialog, "a wall blocks the line of sight")
        // Nobody moves, so the dialog that opens on this tick shows that line of sight is checked
        // again on every tick.
        world.setType(2, 66, 0, Material.AIR)
        server.tick()
        assertEquals(listOf("Psst."), alice.shownDialog!!.base.bodyTexts)
        // Stepping back out of range closes the dialog and ends the session under the default exit
        // policy.
        alice.setLocation(StandInHost.at(world, 10.5, 0.5))
        server.tick()
        assertNull(alice.shownDialog)
        assertNull(HumanoidDialogs.runtime().activeSession(npc.state.entityId!!))
    }

    @Test
    fun `a session without clicks times out and the cooldown keeps it closed`() {
        val npc = npc(OnRange(range = 4.0, dialogTimeoutSeconds = 1, rangeExitPolicy = RangeExitPolicy.IGNORE))
        val alice = server.join("Alice", StandInHost.at(world, 2.5, 0.5))
        server.tick()
        alice.setLocation(StandInHost.at(world, 10.5, 0.5))
        server.tick()
        assertNotNull(alice.shownDialog, "IGNORE keeps the dialog open out of range")
        // Alice returns to range before the timeout, so the later close can only come from the
        // timeout, and the cooldown keeps the dialog from opening again.
        alice.setLocation(StandInHost.at(world, 2.5, 0.5))
        // Waits 1050 ms, just past the one-second timeout.
        Thread.sleep(1050)
        server.tick()
        val rt = HumanoidDialogs.runtime()
        assertNull(alice.shownDialog)
        assertNull(rt.activeSessionForPlayer(alice.uniqueId))
        // A cooldown of 10 s is 200 ticks at 20 per second, and the lower bound allows for time
        // that passed after the close.
        assertTrue(rt.cooldownRemainingTicks(npc.state.entityId!!, alice.uniqueId) in 190..200) // OnRange's 10 s
    }

    @Test
    fun `quit, death and leaving the world end the session and resume the behaviour, a same-world teleport does not`() {
        val other = StandInHost.flatWorld()
        val patrol = PatrolBehavior(listOf(SerializableLocation(world.name, 0.5, 65.0, 8.5)))
        val npc = npc(OnInteract, patrol)
        val id = npc.state.entityId!!
        val rt = HumanoidDialogs.runtime()
        // Each player joins three blocks away and right-clicks, which suspends the patrol. The
        // lambda then ends the session, and the player's name labels any failed assertion.
        fun talk(name: String, end: (CraftPlayer) -> Unit) {
            val player = server.join(name, StandInHost.at(world, 3.5, 0.5))
            Bukkit.getPluginManager().callEvent(PlayerUseUnknownEntityEvent(player, id, false, EquipmentSlot.HAND))
            assertNull(npc.behaviors.activePrimary())
            end(player)
            assertNull(rt.activeSession(id), name)
            assertNull(player.shownDialog, name)
            assertEquals(patrol, npc.behaviors.activePrimary(), name)
        }
        talk("Alice") {
            it.teleport(StandInHost.at(world, -3.5, 0.5))
            // After a teleport inside the same world, the session still belongs to Alice, and only
            // the death event that follows ends it.
            assertEquals(it.uniqueId, rt.activeSession(id)!!.playerUuid)
            Bukkit.getPluginManager().callEvent(PlayerDeathEvent(it))
        }
        talk("Bob") { it.teleport(StandInHost.at(other, 0.5, 0.5)) }
        talk("Carol") {
            // setLocation fires no event, so the change of world is announced by hand, naming the
            // world that was left.
            it.setLocation(StandInHost.at(other, 0.5, 0.5))
            Bukkit.getPluginManager().callEvent(PlayerChangedWorldEvent(it, world))
        }
        talk("Dave", server::quit)
    }
}
