package lol.simeon.humanoid.dialog.runtime

/** Reason a dialog session closed. */
enum class DialogCloseReason {
    COMPLETED,
    DISMISSED,
    TIMED_OUT,
    PLAYER_LEFT,
    RANGE_EXIT,
    REPLACED,
    INTERNAL_ERROR,
}
