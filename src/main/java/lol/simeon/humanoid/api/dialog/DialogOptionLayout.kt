/*
 * Serializable layout for a node's options: column count, button width and text overflow policy,
 * defaulting to one column, width 200 and WRAP.
 */
package lol.simeon.humanoid.api.dialog

import kotlinx.serialization.Serializable

@Serializable
data class DialogOptionLayout(
    val columns: Int = 1,
    val buttonWidth: Int = 200,
    val overflowPolicy: DialogTextOverflowPolicy = DialogTextOverflowPolicy.WRAP
) {
    init {
        require(columns > 0) { "DialogOptionLayout.columns must be positive." }
        require(buttonWidth in 1..1024) { "DialogOptionLayout.buttonWidth must be between 1 and 1024." }
    }
}
