/*
 * Maps action ids to handlers that run against a humanoid and a player; invoke reports whether a
 * handler was registered for the id.
 */
package lol.simeon.humanoid.core.dialog

import java.util.concurrent.ConcurrentHashMap

import lol.simeon.humanoid.api.Humanoid

import org.bukkit.entity.Player

class DialogActionRegistry {
    private val handlers: MutableMap<String, (Humanoid, Player) -> Unit> = ConcurrentHashMap()

    fun register(actionId: String, handler: (Humanoid, Player) -> Unit) {
        // Registering an existing id replaces its previous handler.
        handlers[actionId] = handler
    }

    fun invoke(actionId: String, humanoid: Humanoid, player: Player): Boolean {
        val handler = handlers[actionId] ?: return false
        handler(humanoid, player)
        return true
    }
}
