@file:JvmName("HumanoidFactoryKt")

package lol.simeon.humanoid.api

import lol.simeon.humanoid.api.builder.HumanoidSettingsBuilder

/**
 * Runs the block on a new builder, then passes the result of build() to create(settings).
 */
inline fun HumanoidFactory.create(block: HumanoidSettingsBuilder.() -> Unit): Humanoid {
    return create(HumanoidSettingsBuilder().apply(block).build())
}
