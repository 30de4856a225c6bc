/*
 * Platform hook that HumanoidRuntime loads through ServiceLoader, starts, then checks via
 * isStarted.
 */
package lol.simeon.humanoid.api

import org.bukkit.plugin.Plugin

interface HumanoidRuntimeStarter {
    val isStarted: Boolean

    fun start(plugin: Plugin)
}
