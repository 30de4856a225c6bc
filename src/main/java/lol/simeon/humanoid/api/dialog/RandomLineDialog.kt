/*
 * Serialized "random_line" dialog definition whose lines list must not be empty.
 */
package lol.simeon.humanoid.api.dialog

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("random_line")
data class RandomLineDialog(
    override val dialogId: String? = null,
    override val presentation: DialogPresentationPolicy = DialogPresentationPolicy(),
    val lines: List<DialogLine>,
) : HumanoidDialogDefinition {
    /**
     * Also runs on decoding; require throws IllegalArgumentException for empty lines.
     */
    init {
        require(lines.isNotEmpty()) { "RandomLineDialog requires at least one line." }
    }
}
