/*
 * Memberless trigger serialized as "on_interact"; a data object has one instance.
 */
package lol.simeon.humanoid.api.dialog

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("on_interact")
data object OnInteract : HumanoidDialogTrigger
