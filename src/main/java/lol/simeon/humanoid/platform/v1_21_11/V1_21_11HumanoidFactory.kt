/*
 * Builds a CoreHumanoid for a Bukkit plugin by starting the shared runtime and then wiring one
 * platform handle, state and snapshot provider into navigation, animation, equipment, skin and
 * behavior components. The state, handle and snapshot provider are each shared by several of these
 * components. The behavior controller is built before the humanoid and reads it lazily.
 */
package lol.simeon.humanoid.platform.v1_21_11

import lol.simeon.humanoid.api.Humanoid
import lol.simeon.humanoid.api.HumanoidFactory
import lol.simeon.humanoid.api.settings.HumanoidSettings
import lol.simeon.humanoid.core.animation.HumanoidAnimationControllers
import lol.simeon.humanoid.core.behavior.SimpleHumanoidBehaviorController
import lol.simeon.humanoid.core.equipment.HumanoidEquipmentControllers
import lol.simeon.humanoid.core.impl.CoreHumanoid
import lol.simeon.humanoid.core.impl.MutableHumanoidState
import lol.simeon.humanoid.core.navigation.SimpleHumanoidNavigator
import lol.simeon.humanoid.core.skin.HumanoidSkinControllers
import lol.simeon.humanoid.platform.v1_21_11.runtime.RuntimeEnvironment
import lol.simeon.humanoid.platform.v1_21_11.runtime.V1_21_11HumanoidHandle
import lol.simeon.humanoid.platform.v1_21_11.runtime.V1_21_11WorldSnapshotProvider
import lol.simeon.humanoid.core.bridge.HumanoidPlatformFactory
import org.bukkit.plugin.Plugin

class V1_21_11HumanoidFactory(
    private val plugin: Plugin,
) : HumanoidPlatformFactory, HumanoidFactory {
    override fun create(settings: HumanoidSettings): Humanoid {
        // Runs first on each call, before RuntimeEnvironment.manager is read further down.
        RuntimeEnvironment.ensureStarted(plugin)
        val handle = V1_21_11HumanoidHandle(plugin, settings)
        // Health and invincibility come straight from settings, and this one state instance is
        // shared by the navigator and the humanoid.
        val state = MutableHumanoidState(settings.initialHealth, settings.maxHealth, settings.invincible)
        val snapshotProvider = V1_21_11WorldSnapshotProvider()
        val navigator = SimpleHumanoidNavigator(state, handle, snapshotProvider, settings)
        val animations = HumanoidAnimationControllers.create(handle)
        val equipment = HumanoidEquipmentControllers.create(handle)
        val skin = HumanoidSkinControllers.create(handle)

        // The behavior controller needs the humanoid, which is only built afterwards.
        lateinit var humanoid: CoreHumanoid
        // The lambda must not run before humanoid is assigned below, or reading the lateinit
        // throws UninitializedPropertyAccessException.
        val behaviors =
            SimpleHumanoidBehaviorController(
                humanoidProvider = { humanoid },
            )

        // The animation, equipment and handle objects are each passed more than once, so one
        // object fills several constructor roles.
        humanoid =
            CoreHumanoid(
                settings,
                state,
                navigator,
                animations,
                equipment,
                behaviors,
                skin,
                animations,
                equipment,
                handle,
                handle,
                handle,
                snapshotProvider,
                RuntimeEnvironment.manager,
            )
        // This runs only once behaviors and skin both exist.
        navigator.attachDebugControllers(behaviors, skin)
        return humanoid
    }
}
