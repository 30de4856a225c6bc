package lol.simeon.humanoid.core.dialog

/**
 * Result of attempting to start a dialog with a humanoid.
 */
sealed interface StartDialogResult {
    data class Started(val presentation: DialogPresentation) : StartDialogResult
    data class Busy(val message: String?) : StartDialogResult
    /**
     * Remaining time is in ticks, not seconds.
     */
    data class CooldownRemaining(val remainingTicks: Long) : StartDialogResult
    data class Denied(val reason: String) : StartDialogResult
}
