/*
 * Navigation presets that vary diagonal moves, shortcuts and arrival distance, leaving step, jump,
 * drop and fall limits at their defaults.
 */
package lol.simeon.humanoid.api.preset

import lol.simeon.humanoid.api.settings.HumanoidNavigationSettings

object NavigationPresets {
    fun worker() = HumanoidNavigationSettings(
        allowDiagonalMovement = true,
        useShortcuts = false,
    )

    fun guard() = HumanoidNavigationSettings(
        allowDiagonalMovement = false,
        useShortcuts = false,
    )

    /**
     * Follower counts as arrived at 2.0 instead of 1.5.
     */
    fun follower() = HumanoidNavigationSettings(
        allowDiagonalMovement = true,
        useShortcuts = true,
        closeEnoughDistance = 2.0,
    )
}
