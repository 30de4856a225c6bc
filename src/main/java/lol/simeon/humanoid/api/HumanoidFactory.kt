package lol.simeon.humanoid.api

import lol.simeon.humanoid.api.settings.HumanoidSettings

interface HumanoidFactory {
    /**
     * Takes settings that are already built. The builder-block overload in HumanoidFactoryKt wraps
     * this method.
     */
    fun create(settings: HumanoidSettings): Humanoid
}
