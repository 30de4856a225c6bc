/*
 * Movement mode, speed, turn rate and collision flags, whose defaults equal
 * MovementPresets.humanLike with both collision flags on.
 */
package lol.simeon.humanoid.api.settings

data class HumanoidMovementSettings(
    val movementMode: HumanoidMovementMode = HumanoidMovementMode.CONTROLLER_DRIVEN,
    val movementSpeed: Double = 0.215,
    val turnSpeedDegreesPerTick: Float = 12.0f,
    val hasCollision: Boolean = true,
    val respectWorldCollisions: Boolean = true,
)
