/*
 * Five outcomes an action can return; Continue carries nothing, DenyWithMessage requires a
 * message, and the other three take an optional one.
 */
package lol.simeon.humanoid.dialog.runtime

/** Controls sequencing for one action list. */
sealed interface DialogActionResult {
    data object Continue : DialogActionResult
    data class DenyWithMessage(val message: String) : DialogActionResult
    data class Close(val message: String? = null) : DialogActionResult
    data class RefreshDialog(val message: String? = null) : DialogActionResult
    data class GotoNode(val nodeId: String, val message: String? = null) : DialogActionResult
}
