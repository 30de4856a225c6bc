/*
 * Serializable behavior, tagged "dialog" in serialized form, that pairs a dialog trigger and
 * definition with close, busy and facing policies; each policy defaults to a freshly constructed
 * instance when omitted.
 */
package lol.simeon.humanoid.api.behavior

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import lol.simeon.humanoid.api.dialog.ConversationDialog
import lol.simeon.humanoid.api.dialog.DialogBusyPolicy
import lol.simeon.humanoid.api.dialog.DialogClosePolicy
import lol.simeon.humanoid.api.dialog.DialogFacingPolicy
import lol.simeon.humanoid.api.dialog.HumanoidDialogDefinition
import lol.simeon.humanoid.api.dialog.HumanoidDialogTrigger

@Serializable
@SerialName("dialog")
data class DialogBehavior(
    val trigger: HumanoidDialogTrigger,
    val dialog: HumanoidDialogDefinition,
    val closePolicy: DialogClosePolicy = DialogClosePolicy(),
    val busyPolicy: DialogBusyPolicy = DialogBusyPolicy(),
    val facingPolicy: DialogFacingPolicy = DialogFacingPolicy()
) : HumanoidBehavior {
    /**
     * Conversation dialogs report their start node, so a start node id of greet yields
     * dialog(conversation,start=greet); any other definition type is reported as
     * dialog(randomLine).
     */
    override val description: String
        get() = if (dialog is ConversationDialog) {
            "dialog(conversation,start=${dialog.startNodeId})"
        } else {
            "dialog(randomLine)"
        }
}
