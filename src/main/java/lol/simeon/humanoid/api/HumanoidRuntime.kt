package lol.simeon.humanoid.api

import java.util.ServiceLoader
import java.util.concurrent.CopyOnWriteArrayList
import org.bukkit.plugin.Plugin

object HumanoidRuntime {
    /**
     * Throws IllegalArgumentException when no starter is found. If several are found, the first
     * one ServiceLoader yields is used.
     */
    fun start(plugin: Plugin) {
        val starter = resolveStarter() ?: throw IllegalArgumentException(
            "Humanoid runtime bootstrap is not available. Make sure exactly one supported platform module is on the classpath."
        )
        starter.start(plugin)
        // Queued listeners fire only if the starter reports started after start() returns, and
        // are dropped as they fire, so a later start() does not run them again.
        if (starter.isStarted) {
            listeners.forEach { listener -> if (listeners.remove(listener)) listener.onStarted() }
        }
    }

    /**
     * A copy-on-write list lets start() iterate while other threads add listeners.
     */
    private val listeners = CopyOnWriteArrayList<HumanoidRuntimeStartedListener>()

    /**
     * Each call runs a new ServiceLoader lookup.
     */
    fun isStarted(): Boolean {
        return resolveStarter()?.isStarted == true
    }

    /**
     * Runs the listener at once if already started. Otherwise it waits until start() succeeds.
     */
    fun whenStarted(listener: HumanoidRuntimeStartedListener) {
        if (isStarted()) {
            listener.onStarted()
            return
        }
        listeners += listener
    }

    private fun resolveStarter(): HumanoidRuntimeStarter? {
        return ServiceLoader.load(HumanoidRuntimeStarter::class.java, javaClass.classLoader).firstOrNull()
    }
}
