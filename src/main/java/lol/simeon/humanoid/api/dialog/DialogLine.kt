package lol.simeon.humanoid.api.dialog

import kotlinx.serialization.Serializable

/**
 * One line a RandomLineDialog may say.
 */
@Serializable
data class DialogLine(
    val text: String,
)
