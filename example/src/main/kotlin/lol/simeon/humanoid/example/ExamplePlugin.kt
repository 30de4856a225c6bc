/*
 * On enable, the plugin starts the humanoid runtime, builds one humanoid through the factory with
 * a lower movement speed and a fall limit, spawns it, sends it walking and attaches a two-step
 * conversation that opens when a player interacts with it. The runtime is started before anything
 * is built, and the humanoid is spawned before any behaviour is started on it.
 */
package lol.simeon.humanoid.example

import lol.simeon.humanoid.api.Humanoid
import lol.simeon.humanoid.api.HumanoidRuntime
import lol.simeon.humanoid.api.behavior.DialogBehavior
import lol.simeon.humanoid.api.behavior.MoveToBehavior
import lol.simeon.humanoid.api.create
import lol.simeon.humanoid.api.dialog.ConversationDialog
import lol.simeon.humanoid.api.dialog.DialogNode
import lol.simeon.humanoid.api.dialog.DialogOption
import lol.simeon.humanoid.api.dialog.OnInteract
import lol.simeon.humanoid.platform.v1_21_11.V1_21_11HumanoidFactory
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.plugin.java.JavaPlugin

/**
 * A small plugin as an author would write it: start the runtime, create a guide, spawn it, send it
 * walking and let it talk when a player right-clicks it.
 */
class ExamplePlugin : JavaPlugin("HumanoidExample") {
    /**
     * Assigned only in onEnable; reading it earlier throws UninitializedPropertyAccessException,
     * and other code can read it but not replace it.
     */
    lateinit var guide: Humanoid
        private set

    override fun onEnable() {
        HumanoidRuntime.start(this)
        // Enabling fails with IllegalArgumentException unless a world named world is loaded.
        val world = requireNotNull(Bukkit.getWorld("world"))
        guide = V1_21_11HumanoidFactory(this).create {
            name = "Guide"
            movement { movementSpeed = 0.25 }
            navigation { maxFallDistance = 3 }
        }
        guide.spawn(Location(world, 0.5, 65.0, 0.5))
        // The walk goes from the spawn point (0.5, 65, 0.5) to (8.5, 66, 4.5), one block higher.
        guide.behaviors.start(MoveToBehavior(Location(world, 8.5, 66.0, 4.5)))
        // The conversation starts at node hello, whose only option leads to where; the only option
        // there closes the dialog.
        guide.behaviors.attachDialog(
            DialogBehavior(
                trigger = OnInteract,
                dialog = ConversationDialog(
                    dialogId = "guide",
                    startNodeId = "hello",
                    nodes = mapOf(
                        "hello" to DialogNode(
                            text = "Welcome! I just climbed that step.",
                            options = listOf(DialogOption(text = "Where am I?", nextNodeId = "where")),
                        ),
                        "where" to DialogNode(
                            text = "On a stand-in server.",
                            options = listOf(DialogOption(text = "Thanks", closesDialog = true)),
                        ),
                    ),
                ),
            ),
        )
    }
}
