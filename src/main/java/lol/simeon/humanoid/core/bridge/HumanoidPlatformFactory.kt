/*
 * Narrows HumanoidFactory for platform implementations, re-declaring create so it builds a
 * Humanoid from HumanoidSettings.
 */
package lol.simeon.humanoid.core.bridge

import lol.simeon.humanoid.api.Humanoid
import lol.simeon.humanoid.api.HumanoidFactory
import lol.simeon.humanoid.api.settings.HumanoidSettings

interface HumanoidPlatformFactory : HumanoidFactory {
    override fun create(settings: HumanoidSettings): Humanoid
}
