/*
 * Pairs a previewed path location with its movement action.
 */
package lol.simeon.humanoid.api.navigation

import org.bukkit.Location

public data class HumanoidPathPreviewPoint(
    val location: Location,
    val action: HumanoidPathPreviewAction,
)
