/*
 * Exercises the public dialog runtime API: registration of actions and predicates by owner,
 * diagnostics listeners, validation against the registered ids, and the inspection calls for a
 * live session. Owners here are plain strings, and the runtime is the shared one, so tearDown
 * removes everything pluginA registered. pluginB never registers successfully.
 */
package lol.simeon.humanoid

import com.destroystokyo.paper.event.player.PlayerUseUnknownEntityEvent
import lol.simeon.humanoid.api.HumanoidRuntime
import lol.simeon.humanoid.api.behavior.DialogBehavior
import lol.simeon.humanoid.api.create
import lol.simeon.humanoid.api.dialog.*
import lol.simeon.humanoid.dialog.runtime.*
import org.bukkit.Bukkit
import org.bukkit.inventory.EquipmentSlot
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DialogRuntimeApiTest {
    private val world = StandInHost.flatWorld()
    /**
     * Starts the humanoid runtime for the plugin and then takes the dialog runtime; the result of
     * start is dropped.
     */
    private val rt = HumanoidRuntime.start(StandInHost.plugin).let { HumanoidDialogs.runtime() }
    private val pluginA = "PluginA"
    private val pluginB = "PluginB"
    /**
     * This handler always returns Continue, so a click only follows the option's nextNodeId.
     */
    private val handler = object : DialogActionHandler {
        override fun handle(context: DialogContext) = DialogActionResult.Continue
    }

    @AfterEach
    fun tearDown() {
        rt.unregisterAll(pluginA)
        StandInHost.cleanUp()
    }

    @Test
    fun `registration keeps the first owner, reports duplicates, rejects blank ids and unregisters by owner`() {
        val attempts = mutableListOf<DialogRegistrationResult>()
        rt.addDiagnosticsListener(object : DialogDiagnosticsListener {
            override fun onRegistrationAttempt(result: DialogRegistrationResult) { attempts += result }
        })
        // "a:greet" contains a namespace separator and "plain" does not, which gives the
        // namespaced flags true and false checked below.
        rt.registerAction(pluginA, "a:greet", handler)
        rt.registerPredicate(pluginA, "plain") { true }
        // registerAction throws on a taken id, while tryRegisterPredicate returns a DuplicateId.
        // In both cases the first owner keeps the id.
        assertThrows<IllegalStateException> { rt.registerAction(pluginB, "a:greet", handler) }
        val duplicate = rt.tryRegisterPredicate(pluginB, "plain") { false }
        // The result holds the new owner, then the existing owner, the id, the kind, and whether
        // the id is namespaced.
        assertEquals(DialogRegistrationResult.DuplicateId(pluginB, pluginA, "plain", DialogHandlerKind.PREDICATE, false), duplicate)
        assertTrue((duplicate as DialogRegistrationResult.DuplicateId).asMessage().contains("prefer namespaced ids"))
        // A blank id is rejected with an exception even by the try variant.
        assertThrows<IllegalArgumentException> { rt.tryRegisterAction(pluginA, " ", handler) }
        assertEquals(listOf(true, false), attempts.take(2).map { (it as DialogRegistrationResult.Registered).registration.namespaced })
        // Trace: two Registered attempts, then one from the registerAction that threw, then the
        // DuplicateId, four in all. drop(3) leaves only the duplicate, so the blank id reported no
        // attempt.
        assertEquals(listOf(duplicate), attempts.drop(3))
        assertEquals(listOf(DialogHandlerRegistration(pluginA, "a:greet", DialogHandlerKind.ACTION, true)), rt.actionRegistrations())
        // The count is 2: one action and one predicate.
        assertEquals(2, rt.unregisterAll(pluginA))
        assertEquals(emptySet<String>(), rt.registeredActionIds() + rt.registeredPredicateIds())
    }

    @Test
    fun `diagnostics hear unknown ids and the inspection calls report the live session`() {
        val unknown = mutableListOf<String>()
        rt.addDiagnosticsListener(object : DialogDiagnosticsListener {
            override fun onUnknownAction(actionId: String, context: DialogContext) { unknown += "action:$actionId" }
            override fun onUnknownPredicate(predicateId: String, context: DialogContext) { unknown += "predicate:$predicateId" }
        })
        val npc = StandInHost.factory.create { name = "Clerk" }.apply {
            spawn(StandInHost.at(world, 0.5, 0.5))
            // The option's action and the visibility predicate use ids that are never registered.
            behaviors.attachDialog(DialogBehavior(OnInteract, ConversationDialog("shop", startNodeId = "start", nodes = mapOf(
                "start" to DialogNode("Buy?", listOf(
                    DialogOption("Yes", nextNodeId = "paid", actionId = "a:ghost"),
                    DialogOption("Hidden", nextNodeId = "paid", visibility = DialogPredicateSet(requireAll = setOf("a:nopred"))),
                )),
                "paid" to DialogNode("Thanks", listOf(DialogOption("Bye", closesDialog = true))),
            ))))
        }
        val id = npc.state.entityId!!
        // The registered ids differ from those the dialog uses, so validation against the registry
        // reports both of them.
        rt.registerAction(pluginA, "a:real", handler)
        rt.registerPredicate(pluginA, "a:pred") { true }
        assertEquals(listOf("conversation.unknown_action", "conversation.unknown_predicate"),
            rt.validate(npc.behaviors.activeDialog()!!.dialog).map { it.code }.sorted())
        val alice = StandInHost.server.join("Alice", StandInHost.at(world, 3.5, 0.5))
        // The dialog opens despite these two issues, unlike the ERROR case in DialogInteractTest,
        // so they do not block a right-click.
        Bukkit.getPluginManager().callEvent(PlayerUseUnknownEntityEvent(alice, id, false, EquipmentSlot.HAND))
        // Opening evaluates visibility, so only the unknown predicate is reported at this point.
        assertEquals(listOf("predicate:a:nopred"), unknown)
        val inspection = rt.inspectDialog(id, alice.uniqueId)!!
        assertEquals(listOf("Yes"), inspection.visibleOptions.map { it.text })
        // An unknown predicate does not satisfy requireAll, so "Hidden" is counted as hidden.
        assertEquals(1, inspection.hiddenOptionCount)
        unknown.clear()
        alice.clickDialogButton("Yes")
        // The unknown action is reported only on the click, and the session still moves to "paid".
        assertEquals(listOf("action:a:ghost"), unknown)
        val session = rt.activeSession(id)!!
        assertEquals(session, rt.activeSessionForPlayer(alice.uniqueId))
        assertEquals(listOf("shop", "paid"), listOf(session.dialogId, session.activeNodeId))
        val debug = rt.inspectPlayerSession(alice.uniqueId)!!
        assertEquals(debug, rt.inspectSession(id))
        assertEquals(listOf("start", "paid"), debug.nodePathHistory)
        assertEquals(alice.uniqueId, debug.activePlayerUuid)
        // The bounds allow for time that passed since the session opened or advanced.
        assertTrue(debug.remainingTimeoutTicks in 250..300)
        // No cooldown runs while the session is open.
        assertEquals(0, rt.cooldownRemainingTicks(id, alice.uniqueId))
        alice.clickDialogButton("Bye")
        assertNull(rt.inspectSession(id))
        assertNull(rt.activeSessionForPlayer(alice.uniqueId))
        // After the close the cooldown is at most 20 ticks, one second at 20 ticks per second.
        assertTrue(rt.cooldownRemainingTicks(id, alice.uniqueId) in 1..20)
    }
}
