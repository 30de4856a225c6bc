package lol.simeon.humanoid.platform.v1_21_11.dialog

import net.kyori.adventure.text.Component
import org.bukkit.entity.Player

/**
 * Wraps the text in an unstyled Adventure component before sending.
 */
private fun Player.sendPlainMessage(message: String) {
    sendMessage(Component.text(message))
}
