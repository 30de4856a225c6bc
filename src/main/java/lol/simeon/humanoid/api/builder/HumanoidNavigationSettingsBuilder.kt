/*
 * Mutable builder for HumanoidNavigationSettings. Its twelve vars start from the base settings,
 * and callers change the switches for allowed moves, the distance tolerances, the tick intervals
 * and the recovery limits. build copies all twelve current values into a new settings object. The
 * builder keeps no other state, so it can be edited further and built again.
 */
package lol.simeon.humanoid.api.builder

import lol.simeon.humanoid.api.settings.HumanoidNavigationSettings

/**
 * When no base is given, the defaults of HumanoidNavigationSettings are used, so a fresh builder
 * reproduces them exactly.
 */
class HumanoidNavigationSettingsBuilder(
    base: HumanoidNavigationSettings = HumanoidNavigationSettings()
) {
    var allowStep: Boolean = base.allowStep
    var allowJump: Boolean = base.allowJump
    var allowDrop: Boolean = base.allowDrop
    var allowDiagonalMovement: Boolean = base.allowDiagonalMovement
    var allowFallDamage: Boolean = base.allowFallDamage
    var useShortcuts: Boolean = base.useShortcuts
    var maxFallDistance: Int = base.maxFallDistance
    var waypointTolerance: Double = base.waypointTolerance
    var pathRecalculationIntervalTicks: Int = base.pathRecalculationIntervalTicks
    var closeEnoughDistance: Double = base.closeEnoughDistance
    var maxRecoveryAttempts: Int = base.maxRecoveryAttempts
    var blockedEdgeMemoryTicks: Int = base.blockedEdgeMemoryTicks

    /**
     * Each field is copied as it stands, with no checks in the builder itself, so zero or negative
     * intervals, distances and attempt counts reach the settings constructor unchanged.
     */
    fun build(): HumanoidNavigationSettings {
        return HumanoidNavigationSettings(
            allowStep = allowStep,
            allowJump = allowJump,
            allowDrop = allowDrop,
            allowDiagonalMovement = allowDiagonalMovement,
            allowFallDamage = allowFallDamage,
            useShortcuts = useShortcuts,
            maxFallDistance = maxFallDistance,
            waypointTolerance = waypointTolerance,
            pathRecalculationIntervalTicks = pathRecalculationIntervalTicks,
            closeEnoughDistance = closeEnoughDistance,
            maxRecoveryAttempts = maxRecoveryAttempts,
            blockedEdgeMemoryTicks = blockedEdgeMemoryTicks
        )
    }
}
