/*
 * Pairs a dialog option with how it is shown: whether it can be picked, an optional tooltip, an
 * optional disabled reason and its width.
 */
package lol.simeon.humanoid.dialog.runtime

import lol.simeon.humanoid.api.dialog.DialogOption

data class DialogPresentedOption(
    val option: DialogOption,
    val enabled: Boolean,
    val tooltip: String?,
    val disabledReason: String?,
    val width: Int,
)
