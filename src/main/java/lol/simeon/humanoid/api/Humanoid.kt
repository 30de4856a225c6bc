/*
 * Defines the contract for one humanoid. It exposes read-only settings and state, plus controllers
 * for navigation, animations, equipment, behaviors and skin. Its methods spawn, move, orient,
 * reskin and remove the humanoid.
 */
package lol.simeon.humanoid.api

import lol.simeon.humanoid.api.animation.HumanoidAnimationController
import lol.simeon.humanoid.api.behavior.HumanoidBehaviorController
import lol.simeon.humanoid.api.equipment.HumanoidEquipmentController
import lol.simeon.humanoid.api.navigation.HumanoidNavigator
import lol.simeon.humanoid.api.settings.HumanoidSettings
import lol.simeon.humanoid.api.skin.HumanoidSkinController
import org.bukkit.Location
import org.bukkit.util.Vector

interface Humanoid {
    val settings: HumanoidSettings
    val state: HumanoidState
    val navigator: HumanoidNavigator
    val animations: HumanoidAnimationController
    val equipment: HumanoidEquipmentController
    val behaviors: HumanoidBehaviorController
    val skin: HumanoidSkinController

    /**
     * The signature may be omitted and then defaults to null.
     */
    fun updateSkin(texture: String?, signature: String? = null): Boolean
    /**
     * spawn, teleport, lookAt and lookAlong each return a Humanoid, so calls can be chained.
     */
    fun spawn(location: Location): Humanoid
    fun teleport(location: Location): Humanoid
    fun lookAt(location: Location): Humanoid
    fun lookAlong(direction: Vector): Humanoid
    fun remove(): Boolean
}
