/*
 * Drives the dialog runtime end to end: a right-click on a spawned humanoid opens a dialog, and
 * clicks on the player's shown dialog move it on. Each test builds its humanoid with npc(), which
 * spawns it, starts the shared patrol as its primary behaviour and attaches an OnInteract
 * DialogBehavior. rightClick fires a real PlayerUseUnknownEntityEvent carrying the humanoid's
 * entity id, so the dialog opens through event handling rather than a direct call. Throughout, an
 * open session is expected to suspend the patrol, so activePrimary() returns null. Any way of
 * closing it is expected to restore the very same patrol instance.
 */
package lol.simeon.humanoid

import com.destroystokyo.paper.event.player.PlayerUseUnknownEntityEvent
import lol.simeon.humanoid.api.Humanoid
import lol.simeon.humanoid.api.behavior.DialogBehavior
import lol.simeon.humanoid.api.behavior.PatrolBehavior
import lol.simeon.humanoid.api.behavior.SerializableLocation
import lol.simeon.humanoid.api.create
import lol.simeon.humanoid.api.dialog.*
import lol.simeon.humanoid.dialog.runtime.*
import lol.simeon.humanoid.platform.v1_21_11.dialog.PaperDialogRuntimeBridge
import org.bukkit.Bukkit
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.inventory.EquipmentSlot
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class DialogInteractTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own flat world and patrol.
     */
    private val world = StandInHost.flatWorld()
    /**
     * The patrol has one waypoint and is compared by assertEquals against this same instance,
     * which shows that the suspended behaviour is resumed rather than replaced.
     */
    private val patrol = PatrolBehavior(listOf(SerializableLocation(world.name, 0.5, 65.0, 8.5)))

    @AfterEach
    fun tearDown() = StandInHost.cleanUp()

    /**
     * The humanoid spawns at x 0.5, z 0.5, and the patrol starts before the dialog is attached, so
     * a session always has a primary behaviour to suspend.
     */
    private fun npc(dialog: HumanoidDialogDefinition) = StandInHost.factory.create { name = "Greeter" }.apply {
        spawn(StandInHost.at(world, 0.5, 0.5))
        behaviors.start(patrol)
        behaviors.attachDialog(DialogBehavior(OnInteract, dialog))
    }

    /**
     * The !! throws if the humanoid is not spawned, since only a spawned humanoid has an entity
     * id. false marks the event as a use rather than an attack, made with the main hand.
     */
    private fun rightClick(player: CraftPlayer, npc: Humanoid) =
        Bukkit.getPluginManager().callEvent(PlayerUseUnknownEntityEvent(player, npc.state.entityId!!, false, EquipmentSlot.HAND))

    /**
     * The start node id is always "start", so every call must pass a node under that key.
     */
    private fun conversation(vararg nodes: Pair<String, DialogNode>) = ConversationDialog(startNodeId = "start", nodes = mapOf(*nodes))

    @Test
    fun `right-click shows a random line, turns the humanoid and suspends its patrol until the dialog ends`() {
        val npc = npc(RandomLineDialog(lines = listOf(DialogLine("Nice weather."), DialogLine("Hello there."))))
        // Alice stands five blocks toward positive x, so turning to face her gives a yaw of -90,
        // checked with a tolerance of 1 degree.
        val alice = StandInHost.server.join("Alice", StandInHost.at(world, 5.5, 0.5))
        rightClick(alice, npc)
        val shown = alice.shownDialog!!
        assertEquals("Greeter", shown.base.titleText)
        assertTrue(shown.base.bodyTexts.single() in setOf("Nice weather.", "Hello there."))
        // A random-line dialog offers only one button, "Okay", and clicking it ends the session.
        assertEquals(listOf("Okay"), shown.buttonLabels)
        assertEquals(-90f, npc.state.location!!.yaw, 1f)
        assertNull(npc.behaviors.activePrimary())
        assertTrue(alice.clickDialogButton("Okay"))
        assertNull(alice.shownDialog)
        assertEquals(patrol, npc.behaviors.activePrimary())
    }

    @Test
    fun `a conversation shows the start node's options and the close button`() {
        // "Where am I?" loops back to its own node, and "Yes" closes the dialog.
        val npc = npc(conversation("start" to DialogNode("Need help?", listOf(DialogOption("Yes", closesDialog = true), DialogOption("Where am I?", nextNodeId = "start")))))
        val alice = StandInHost.server.join("Alice", StandInHost.at(world, 0.5, 4.5))
        rightClick(alice, npc)
        assertEquals(listOf("Need help?"), alice.shownDialog!!.base.bodyTexts)
        // The runtime appends its own "Never mind" close button after the node's options, because
        // neither option is labelled like it.
        assertEquals(listOf("Yes", "Where am I?", "Never mind"), alice.shownDialog!!.buttonLabels)
    }

    @Test
    fun `busy, debounced and cooldown clicks are refused`() {
        val npc = npc(RandomLineDialog(lines = listOf(DialogLine("Hi."))))
        val alice = StandInHost.server.join("Alice", StandInHost.at(world, 3.5, 0.5))
        val bob = StandInHost.server.join("Bob", StandInHost.at(world, -3.5, 0.5))
        rightClick(alice, npc)
        // The second click comes in the same tick as the first, so it is dropped without any
        // message to Alice.
        rightClick(alice, npc)
        assertEquals(emptyList<String>(), alice.messages, "a repeat in the same tick is debounced")
        // Alice still holds the session, so Bob gets the default busy-policy message and no
        // dialog.
        rightClick(bob, npc)
        assertEquals(listOf(DialogBusyPolicy().message), bob.messages)
        assertNull(bob.shownDialog)
        alice.clickDialogButton("Okay")
        Thread.sleep(150) // past the 2-tick debounce, inside the 1 s cooldown
        rightClick(alice, npc)
        // About 850 ms of the one-second cooldown remain, and the message shows them as 0s, so the
        // shown seconds are whole seconds rounded down.
        assertEquals(listOf("Please wait 0s before talking again."), alice.messages)
        assertNull(alice.shownDialog)
    }

    @Test
    fun `a dialog with an ERROR issue is denied at right-click with the issue's message`() {
        // "nowhere" is not a node, which is an ERROR issue, so the dialog is refused before any
        // session starts and the patrol is never suspended.
        val npc = npc(conversation("start" to DialogNode("Hi", listOf(DialogOption("Go", nextNodeId = "nowhere")))))
        val alice = StandInHost.server.join("Alice", StandInHost.at(world, 3.5, 0.5))
        rightClick(alice, npc)
        assertNull(alice.shownDialog)
        assertEquals(listOf("Option 'Go' on node 'start' points to missing node 'nowhere'."), alice.messages)
        assertEquals(patrol, npc.behaviors.activePrimary())
    }

    @Test
    fun `clicking options walks nodes, runs action results, applies predicates and deduplicates the close option`() {
        // The runtime is shared by all tests, so the action and predicate are registered under
        // this test instance as owner and removed with unregisterAll at the end.
        val rt = HumanoidDialogs.runtime()
        // Each click on "Act" takes the next result from the front of this queue, so five clicks
        // on "Act" use the five results in this order.
        val results = ArrayDeque(listOf(DialogActionResult.Continue, DialogActionResult.GotoNode("other", "Jumped"),
            DialogActionResult.DenyWithMessage("No"), DialogActionResult.RefreshDialog("Fresh"), DialogActionResult.Close("Bye")))
        rt.registerAction(this, "t3:act", object : DialogActionHandler {
            override fun handle(context: DialogContext) = results.removeFirst()
        })
        // The predicate always fails, so "Secret" is hidden and "Locked" is shown but disabled.
        rt.registerPredicate(this, "t3:never") { false }
        val back = listOf(DialogOption("Back", nextNodeId = "start"))
        // The last option closes the dialog and reads "never mind " with lower case and a trailing
        // space. The labels asserted below show that the runtime still treats it as its own close
        // button and does not add a second one.
        val npc = npc(conversation(
            "start" to DialogNode("Start", listOf(
                DialogOption("Act", nextNodeId = "ask", actionId = "t3:act"),
                DialogOption("Secret", nextNodeId = "ask", visibility = DialogPredicateSet(requireAll = setOf("t3:never"))),
                DialogOption("Locked", nextNodeId = "ask", enabled = DialogPredicateSet(requireAll = setOf("t3:never"))),
                DialogOption("never mind ", closesDialog = true),
            )),
            "ask" to DialogNode("Asked", back),
            "other" to DialogNode("Other", back),
        ))
        val alice = StandInHost.server.join("Alice", StandInHost.at(world, 3.5, 0.5))
        rightClick(alice, npc)
        // Reads the single body line of the dialog now shown, or null when no dialog is open.
        val dialog = { alice.shownDialog?.base?.bodyTexts?.single() }
        assertEquals(listOf("Act", "Locked", "never mind "), alice.shownDialog!!.buttonLabels)
        // A click on a disabled option returns false and changes nothing.
        assertFalse(alice.clickDialogButton("Locked"))
        alice.clickDialogButton("Act") // Continue follows nextNodeId
        assertEquals("Asked", dialog())
        // "ask" has no closing option, so "Never mind" is appended there.
        assertEquals(listOf("Back", "Never mind"), alice.shownDialog!!.buttonLabels)
        alice.clickDialogButton("Back")
        // GotoNode sends the player to "other" instead of the option's nextNodeId "ask", and it
        // sends the message "Jumped".
        alice.clickDialogButton("Act") // GotoNode
        assertEquals("Other", dialog())
        alice.clickDialogButton("Back")
        // DenyWithMessage keeps the player on "start" and only sends "No".
        alice.clickDialogButton("Act") // DenyWithMessage
        assertEquals("Start", dialog())
        // RefreshDialog shows "start" again and sends "Fresh".
        alice.clickDialogButton("Act") // RefreshDialog
        assertEquals("Start", dialog())
        // Trace of the history: Continue added "ask", Back added "start", GotoNode added "other",
        // and Back added "start" again. Deny and Refresh added no entries.
        assertEquals(listOf("start", "ask", "start", "other", "start"), rt.activeSessionForPlayer(alice.uniqueId)!!.nodePathHistory)
        alice.clickDialogButton("Act") // Close
        assertNull(alice.shownDialog)
        assertNull(rt.activeSession(npc.state.entityId!!))
        // Continue sends no message, so only the four other results appear, in click order.
        assertEquals(listOf("Jumped", "No", "Fresh", "Bye"), alice.messages)
        assertEquals(patrol, npc.behaviors.activePrimary())
        rt.unregisterAll(this)
    }

    @Test
    fun `the close button ends the session as DISMISSED and lifecycle callbacks fire`() {
        val events = mutableListOf<String>()
        // A separate DialogRuntimeService is built with its own lifecycle listener, and its bridge
        // is called directly, bypassing the event path and the shared runtime.
        val service = DialogRuntimeService(lifecycleListener = object : DialogLifecycleListener {
            override fun onStart(context: DialogContext) { events += "start" }
            override fun onAdvance(context: DialogContext, nextNodeId: String?) { events += "advance:$nextNodeId" }
            override fun onClose(context: DialogContext, reason: DialogCloseReason) { events += "close:$reason" }
        })
        val bridge = PaperDialogRuntimeBridge(StandInHost.plugin, service)
        val npc = npc(conversation("start" to DialogNode("Hi", listOf(DialogOption("More", nextNodeId = "more"))), "more" to DialogNode("More", listOf(DialogOption("Bye", closesDialog = true)))))
        val alice = StandInHost.server.join("Alice", StandInHost.at(world, 3.5, 0.5))
        bridge.interact(alice, npc)
        alice.clickDialogButton("More")
        // The option on "more" is labelled "Bye", not "Never mind", so the appended close button
        // is still there. Clicking it closes the session with the reason DISMISSED.
        alice.clickDialogButton("Never mind")
        assertNull(alice.shownDialog)
        // onStart fires on open, onAdvance fires with the target node id, and onClose fires with
        // the reason.
        assertEquals(listOf("start", "advance:more", "close:DISMISSED"), events)
        assertNull(service.activeSession(npc.state.entityId!!))
        assertEquals(patrol, npc.behaviors.activePrimary())
    }
}
