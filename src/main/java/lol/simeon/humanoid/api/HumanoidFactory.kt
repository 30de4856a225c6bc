package lol.simeon.humanoid.api

import lol.simeon.humanoid.api.builder.HumanoidSettingsBuilder
import lol.simeon.humanoid.api.settings.HumanoidSettings

interface HumanoidFactory {
    /**
     * Takes settings that are already built. The builder-block overload below wraps this method.
     */
    fun create(settings: HumanoidSettings): Humanoid
}

/**
 * Runs the block on a new builder, then passes the result of build() to create(settings).
 */
inline fun HumanoidFactory.create(block: HumanoidSettingsBuilder.() -> Unit): Humanoid {
    return create(HumanoidSettingsBuilder().apply(block).build())
}
