/*
 * Sealed serializable base for dialog definitions: nullable id plus presentation policy.
 */
package lol.simeon.humanoid.api.dialog

import kotlinx.serialization.Serializable

@Serializable
sealed interface HumanoidDialogDefinition {
    val dialogId: String?
    val presentation: DialogPresentationPolicy
}
