/*
 * Immutable humanoid configuration, with health, visibility and behaviour options nested and
 * defaulted.
 */
package lol.simeon.humanoid.api.settings

import lol.simeon.humanoid.api.HumanoidIdentity

data class HumanoidSettings(
    val identity: HumanoidIdentity,
    val showInTab: Boolean = false,
    val maxHealth: Double = 20.0,
    val initialHealth: Double = 20.0,
    val invincible: Boolean = false,
    val movement: HumanoidMovementSettings = HumanoidMovementSettings(),
    val navigation: HumanoidNavigationSettings = HumanoidNavigationSettings(),
    val debug: HumanoidDebugSettings = HumanoidDebugSettings()
)
