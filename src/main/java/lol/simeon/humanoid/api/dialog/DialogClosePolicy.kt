package lol.simeon.humanoid.api.dialog

import kotlinx.serialization.Serializable

/**
 * Policy controlling explicit close behavior for dialogs.
 */
@Serializable
public data class DialogClosePolicy(
    val canCloseWithEscape: Boolean = true,
    val includeExplicitCloseOption: Boolean = true,
    val closeOptionText: String = "Never mind",
    val deduplicateExplicitCloseOption: Boolean = true,
)
