/*
 * Serializable presentation settings for a dialog, with a default for each field.
 */
package lol.simeon.humanoid.api.dialog

import kotlinx.serialization.Serializable

@Serializable
data class DialogPresentationPolicy(
    val optionLayout: DialogOptionLayout = DialogOptionLayout(),
    val deduplicateExplicitCloseOption: Boolean = true,
)
