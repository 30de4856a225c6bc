/*
 * Serializable dialog node holding its text, the options it offers, tags, an optional option
 * layout and a visibility predicate set.
 */
package lol.simeon.humanoid.api.dialog

import kotlinx.serialization.Serializable

@Serializable
data class DialogNode(
    val text: String,
    val options: List<DialogOption> = emptyList(),
    val analyticsId: String? = null,
    val tags: Set<String> = emptySet(),
    val visibility: DialogPredicateSet = DialogPredicateSet(),
    val layout: DialogOptionLayout? = null
)
