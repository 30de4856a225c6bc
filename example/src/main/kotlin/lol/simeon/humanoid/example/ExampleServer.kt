package lol.simeon.humanoid.example

import com.destroystokyo.paper.event.player.PlayerUseUnknownEntityEvent
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.craftbukkit.CraftServer
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.inventory.EquipmentSlot

/**
 * The host's part only: boots the stand-in server with a small world, enables the example plugin,
 * lets a player join and right-click the guide, and prints what came back.
 */
fun main() {
    val server = CraftServer.boot()
    val world = server.createWorld("world")
    // A stone floor (feet at y = 65) with a one-block step up from x = 6 on.
    world.fill(-8, 64, -8, 16, 64, 12, Material.STONE)
    world.fill(6, 65, -8, 16, 65, 12, Material.STONE)

    val plugin = ExamplePlugin()
    server.enablePlugin(plugin)
    val player = server.join("Alex", Location(world, 12.5, 66.0, 8.5))

    server.tick(200)
    val guide = plugin.guide
    println("Guide walked from (0.5, 65.0, 0.5) to ${describe(guide.state.location)}")
    println("Navigation outcome: ${guide.navigator.currentTask()?.outcome}")

    Bukkit.getPluginManager().callEvent(
        PlayerUseUnknownEntityEvent(player, requireNotNull(guide.state.entityId), false, EquipmentSlot.HAND),
    )
    printDialog(player)
    player.clickDialogButton("Where am I?")
    printDialog(player)
    player.clickDialogButton("Thanks")
    println("Dialog open after 'Thanks': ${player.shownDialog != null}")
}

private fun printDialog(player: CraftPlayer) {
    val dialog = player.shownDialog ?: return println("${player.name} sees no dialog")
    println("${player.name} sees '${dialog.base.titleText}': ${dialog.base.bodyTexts.joinToString(" ")} ${dialog.buttonLabels}")
}

private fun describe(location: Location?): String =
    location?.let { "(%.1f, %.1f, %.1f)".format(it.x, it.y, it.z) } ?: "nowhere"
