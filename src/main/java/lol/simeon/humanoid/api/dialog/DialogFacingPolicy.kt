/*
 * Holds facing options for an active dialog; a null pitch clamp means no clamp is set.
 */
package lol.simeon.humanoid.api.dialog

import kotlinx.serialization.Serializable

/**
 * Facing behavior while a dialog is active.
 */
@Serializable
public data class DialogFacingPolicy(
    val faceHumanoidToPlayerOnStart: Boolean = true,
    val facePlayerToHumanoidOnStart: Boolean? = null,
    val restoreOriginalFacingOnClose: Boolean = true,
    val humanoidPitchClampDegrees: Float? = 35f,
    val playerPitchClampDegrees: Float? = null,
    val useEyeLevelFacing: Boolean = true,
) {
    init {
        // Zero passes the check; a value such as -1f makes require throw IllegalArgumentException
        // at construction.
        require(humanoidPitchClampDegrees == null || humanoidPitchClampDegrees >= 0f) {
            "DialogFacingPolicy.humanoidPitchClampDegrees must be non-negative when set."
        }
        require(playerPitchClampDegrees == null || playerPitchClampDegrees >= 0f) {
            "DialogFacingPolicy.playerPitchClampDegrees must be non-negative when set."
        }
    }
}
