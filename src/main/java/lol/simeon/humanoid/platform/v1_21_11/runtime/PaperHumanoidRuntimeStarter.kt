/*
 * Exposes the shared runtime environment through the starter interface: start runs its startup
 * routine, and isStarted reads its running state.
 */
package lol.simeon.humanoid.platform.v1_21_11.runtime

import lol.simeon.humanoid.api.HumanoidRuntimeStarter
import org.bukkit.plugin.Plugin

class PaperHumanoidRuntimeStarter : HumanoidRuntimeStarter {
    override fun start(plugin: Plugin) {
        RuntimeEnvironment.ensureStarted(plugin)
    }

    override val isStarted: Boolean
        get() = RuntimeEnvironment.isStarted()
}
