/*
 * Builds the skin controller for a platform handle, always returning a
 * SimpleHumanoidSkinController bound to it.
 */
package lol.simeon.humanoid.core.skin

import lol.simeon.humanoid.api.skin.HumanoidSkinController
import lol.simeon.humanoid.core.bridge.HumanoidPlatformHandle

object HumanoidSkinControllers {
    fun create(handle: HumanoidPlatformHandle): HumanoidSkinController =
        SimpleHumanoidSkinController(handle)
}
