/*
 * Movement presets that differ only in speed and per-tick turn rate, keeping every other movement
 * field at its default.
 */
package lol.simeon.humanoid.api.preset

import lol.simeon.humanoid.api.settings.HumanoidMovementSettings

object MovementPresets {
    /**
     * These values equal the constructor defaults.
     */
    fun humanLike() = HumanoidMovementSettings(
        movementSpeed = 0.215,
        turnSpeedDegreesPerTick = 12.0f,
    )

    fun guard() = HumanoidMovementSettings(
        movementSpeed = 0.19,
        turnSpeedDegreesPerTick = 10.0f,
    )

    fun fastFollow() = HumanoidMovementSettings(
        movementSpeed = 0.24,
        turnSpeedDegreesPerTick = 16.0f,
    )
}
