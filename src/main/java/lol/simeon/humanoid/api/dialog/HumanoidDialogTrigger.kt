/*
 * Sealed serializable marker with no members, implemented by trigger types.
 */
package lol.simeon.humanoid.api.dialog

import kotlinx.serialization.Serializable

@Serializable
sealed interface HumanoidDialogTrigger
