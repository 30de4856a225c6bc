/*
 * Serializable dialog option that can name a next node or an action, and carries separate
 * predicate sets for visibility and for being enabled.
 */
package lol.simeon.humanoid.api.dialog

import kotlinx.serialization.Serializable

@Serializable
data class DialogOption(
    val text: String,
    val nextNodeId: String? = null,
    val actionId: String? = null,
    val closesDialog: Boolean = false,
    val analyticsId: String? = null,
    val tooltip: String? = null,
    val optionId: String? = null,
    val visibility: DialogPredicateSet = DialogPredicateSet(),
    val enabled: DialogPredicateSet = DialogPredicateSet(),
    val disabledReason: String? = null,
    val buttonWidth: Int? = null
) {
    init {
        // A null width stays unset, while a set value outside 1..1024, such as 0 or 2000, makes
        // construction throw IllegalArgumentException.
        if (buttonWidth != null) {
            require(buttonWidth in 1..1024) { "DialogOption.buttonWidth must be between 1 and 1024 when set." }
        }
    }
}
