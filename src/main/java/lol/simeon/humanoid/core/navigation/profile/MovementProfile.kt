/*
 * Flattens movement and navigation settings into one immutable profile. The factory copies speed,
 * turn rate and the navigation switches from the two settings objects, and fills the remaining
 * tuning values with fixed constants.
 */
package lol.simeon.humanoid.core.navigation.profile

import lol.simeon.humanoid.api.settings.HumanoidMovementSettings
import lol.simeon.humanoid.api.settings.HumanoidNavigationSettings

/**
 * Every field is a val, so a profile never changes once built, and equal settings always give
 * equal profiles.
 */
internal data class MovementProfile(
    val baseSpeed: Double,
    val turnSpeedDegreesPerTick: Float,
    val allowStep: Boolean,
    val allowDrop: Boolean,
    val allowDiagonal: Boolean,
    val allowFallDamage: Boolean,
    val useShortcuts: Boolean,
    val maxDropHeight: Int,
    val waypointTolerance: Double,
    val closeEnoughDistance: Double,
    val repathIntervalTicks: Int,
    val maxRecoveryAttempts: Int,
    val blockedEdgeMemoryTicks: Int,
    val stepUpImpulse: Double,
    val stepApproachDistance: Double,
    val dropApproachDistance: Double,
    val stableGroundBias: Double,
    val accelerationTicks: Int,
    val landingSlowTicks: Int,
    val decelerationDistance: Double,
    val turnSlowAngleDegrees: Float,
    val bodyTurnDegreesPerTick: Float,
    val idleSettleVelocity: Double,
) {
    companion object {
        /**
         * Some names differ from their sources: maxDropHeight comes from maxFallDistance,
         * repathIntervalTicks from pathRecalculationIntervalTicks, and baseSpeed from
         * movementSpeed. No value is range-checked here, so zero or negative settings pass through
         * unchanged.
         */
        fun from(
            movement: HumanoidMovementSettings,
            navigation: HumanoidNavigationSettings,
        ): MovementProfile {
            // Among the fixed values, only stableGroundBias depends on a setting: it is 0.15 with
            // useShortcuts on and 1.35 with it off, nine times larger.
            return MovementProfile(
                baseSpeed = movement.movementSpeed,
                turnSpeedDegreesPerTick = movement.turnSpeedDegreesPerTick,
                allowStep = navigation.allowStep,
                allowDrop = navigation.allowDrop,
                allowDiagonal = navigation.allowDiagonalMovement,
                allowFallDamage = navigation.allowFallDamage,
                useShortcuts = navigation.useShortcuts,
                maxDropHeight = navigation.maxFallDistance,
                waypointTolerance = navigation.waypointTolerance,
                closeEnoughDistance = navigation.closeEnoughDistance,
                repathIntervalTicks = navigation.pathRecalculationIntervalTicks,
                maxRecoveryAttempts = navigation.maxRecoveryAttempts,
                blockedEdgeMemoryTicks = navigation.blockedEdgeMemoryTicks,
                stepUpImpulse = 0.42,
                stepApproachDistance = 0.78,
                dropApproachDistance = 0.58,
                stableGroundBias = if (navigation.useShortcuts) 0.15 else 1.35,
                accelerationTicks = 5,
                landingSlowTicks = 3,
                decelerationDistance = 0.95,
                turnSlowAngleDegrees = 28.0f,
                bodyTurnDegreesPerTick = 8.0f,
                idleSettleVelocity = -0.28,
            )
        }
    }
}
