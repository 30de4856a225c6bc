/*
 * Serializable pair of string sets, requireAll and denyIfAny, both empty by default.
 */
package lol.simeon.humanoid.api.dialog

import kotlinx.serialization.Serializable

@Serializable
data class DialogPredicateSet(
    val requireAll: Set<String> = emptySet(),
    val denyIfAny: Set<String> = emptySet()
)
