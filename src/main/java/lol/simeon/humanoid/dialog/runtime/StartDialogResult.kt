package lol.simeon.humanoid.dialog.runtime

/** Result of requesting to start a dialog for a player. */
sealed interface StartDialogResult {
    data class Started(val presentation: DialogPresentation) : StartDialogResult

    data class Busy(val message: String?) : StartDialogResult

    /**
     * The remaining wait is counted in ticks.
     */
    data class CooldownRemaining(val remainingTicks: Long) : StartDialogResult
    data class Denied(val reason: String) : StartDialogResult
}
