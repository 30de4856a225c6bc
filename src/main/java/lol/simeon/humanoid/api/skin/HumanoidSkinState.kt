/*
 * Carries a skin's status, source UUID, texture flag and optional message.
 */
package lol.simeon.humanoid.api.skin

import java.util.UUID

data class HumanoidSkinState(
    val status: HumanoidSkinStatus,
    val sourceUuid: UUID? = null,
    val hasTexture: Boolean = false,
    val message: String? = null
)
