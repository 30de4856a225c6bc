/*
 * Mutable builder for HumanoidMovementSettings. Every var is seeded from the base settings,
 * default or supplied, so callers override only the fields they set. build then copies all five
 * current values into a new settings object.
 */
package lol.simeon.humanoid.api.builder

import lol.simeon.humanoid.api.settings.HumanoidMovementMode
import lol.simeon.humanoid.api.settings.HumanoidMovementSettings

/**
 * Pass existing settings as the base to derive a variant, such as the same mode with a different
 * movementSpeed.
 */
class HumanoidMovementSettingsBuilder(
    base: HumanoidMovementSettings = HumanoidMovementSettings()
) {
    var movementMode: HumanoidMovementMode = base.movementMode
    var movementSpeed: Double = base.movementSpeed
    var turnSpeedDegreesPerTick: Float = base.turnSpeedDegreesPerTick
    var hasCollision: Boolean = base.hasCollision
    var respectWorldCollisions: Boolean = base.respectWorldCollisions

    /**
     * No ranges are checked here, so a negative movementSpeed or turn speed is passed on as it is.
     */
    fun build(): HumanoidMovementSettings {
        return HumanoidMovementSettings(
            movementMode = movementMode,
            movementSpeed = movementSpeed,
            turnSpeedDegreesPerTick = turnSpeedDegreesPerTick,
            hasCollision = hasCollision,
            respectWorldCollisions = respectWorldCollisions
        )
    }
}
