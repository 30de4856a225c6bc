package lol.simeon.humanoid

import lol.simeon.humanoid.core.manager.HumanoidRuntimeRegistry
import lol.simeon.humanoid.platform.v1_21_11.V1_21_11HumanoidFactory
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.craftbukkit.CraftServer
import org.bukkit.craftbukkit.CraftWorld
import org.bukkit.plugin.java.JavaPlugin

/**
 * One stand-in server per test JVM (Surefire forks a JVM per test class), a plugin, a factory and
 * flat worlds whose floor top is y = 65.
 */
object StandInHost {
    val server: CraftServer = CraftServer.boot()
    val plugin = object : JavaPlugin("HumanoidTests") {}
    val factory by lazy { V1_21_11HumanoidFactory(plugin) }
    private var worldCount = 0

    fun flatWorld(): CraftWorld = server.createWorld("world${worldCount++}").also {
        it.fill(-32, 64, -32, 31, 64, 31, Material.STONE)
    }

    fun at(world: CraftWorld, x: Double, z: Double, y: Double = 65.0) = Location(world, x, y, z)

    /** Removes every spawned humanoid and lets every player quit, so tests don't see each other. */
    fun cleanUp() {
        HumanoidRuntimeRegistry.all.toList().forEach { it.remove() }
        Bukkit.getOnlinePlayers().toList().forEach(server::quit)
    }
}
