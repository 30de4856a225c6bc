/*
 * Mutable builder for HumanoidDebugSettings. Each var starts from the matching value of the base
 * settings, so untouched flags keep that value. Callers change any flags they need and then call
 * build, which copies the current values into a new settings object.
 */
package lol.simeon.humanoid.api.builder

import lol.simeon.humanoid.api.settings.HumanoidDebugSettings

/**
 * The base settings are read only here, and later edits to the builder never reach them.
 */
class HumanoidDebugSettingsBuilder(
    base: HumanoidDebugSettings = HumanoidDebugSettings()
) {
    var enabled: Boolean = base.enabled
    var showPath: Boolean = base.showPath
    var showWaypoints: Boolean = base.showWaypoints
    var showNodeActions: Boolean = base.showNodeActions
    var showStuckInfo: Boolean = base.showStuckInfo
    var showFallEvaluation: Boolean = base.showFallEvaluation

    /**
     * This can be called more than once, and each call returns a fresh settings object built from
     * the vars as they stand at that moment.
     */
    fun build(): HumanoidDebugSettings {
        return HumanoidDebugSettings(
            enabled = enabled,
            showPath = showPath,
            showWaypoints = showWaypoints,
            showNodeActions = showNodeActions,
            showStuckInfo = showStuckInfo,
            showFallEvaluation = showFallEvaluation
        )
    }
}
