/*
 * Drives HumanoidRuntime through start, a repeated start, plugin disable and restart on the shared
 * test server, counting side effects at each step. Listeners queued with whenStarted and
 * HumanoidDialogs.whenAvailable before start run at start, and a dialog action registered from the
 * latter survives later starts. A second start while running must leave the listener count, the
 * scheduler's single pending task, the event handler count and the action ids unchanged. After
 * disable, start works again without adding handlers.
 */
package lol.simeon.humanoid

import lol.simeon.humanoid.api.HumanoidRuntime
import lol.simeon.humanoid.api.create
import lol.simeon.humanoid.dialog.runtime.DialogActionHandler
import lol.simeon.humanoid.dialog.runtime.DialogActionResult
import lol.simeon.humanoid.dialog.runtime.DialogContext
import lol.simeon.humanoid.dialog.runtime.DialogRuntimeAccess
import lol.simeon.humanoid.dialog.runtime.HumanoidDialogs
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RuntimeStartTest {
    @Test
    fun `start finds the Paper starter, runs queued listeners once and registers the runtime once`() {
        val server = StandInHost.server
        var early = 0
        HumanoidRuntime.whenStarted { early++ }
        var dialogs: DialogRuntimeAccess? = null
        val drink = object : DialogActionHandler {
            override fun handle(context: DialogContext) = DialogActionResult.Continue
        }
        HumanoidDialogs.whenAvailable { rt ->
            dialogs = rt
            rt.registerAction(StandInHost.plugin, "tavern:drink", drink)
        }
        assertFalse(HumanoidRuntime.isStarted())
        assertEquals(0, early)

        HumanoidRuntime.start(StandInHost.plugin)
        assertTrue(HumanoidRuntime.isStarted())
        assertEquals(1, early)
        var late = 0
        HumanoidRuntime.whenStarted { late++ }
        // A whenStarted listener added once the runtime is running is called at once, before
        // whenStarted returns.
        assertEquals(1, late)
        assertSame(HumanoidDialogs.runtime(), dialogs)
        assertEquals(1, server.scheduler.pendingTasks.size)
        val handlers = server.pluginManager.handlerCount
        assertTrue(handlers > 0)

        StandInHost.factory.create { name = "Barkeep" }
        StandInHost.factory.create { name = "Guest" }
        HumanoidRuntime.start(StandInHost.plugin)
        assertEquals(1, early)
        assertEquals(setOf("tavern:drink"), HumanoidDialogs.runtime().registeredActionIds())
        assertEquals(1, server.scheduler.pendingTasks.size)
        assertEquals(handlers, server.pluginManager.handlerCount)

        // Disabling the plugin stops the runtime; the restart below is checked only for isStarted
        // and the handler count.
        server.disablePlugin(StandInHost.plugin)
        assertFalse(HumanoidRuntime.isStarted())
        HumanoidRuntime.start(StandInHost.plugin)
        assertTrue(HumanoidRuntime.isStarted())
        assertEquals(handlers, server.pluginManager.handlerCount)
    }
}
