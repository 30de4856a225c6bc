/*
 * Pairs a UUID and name with an optional skin texture and signature.
 */
package lol.simeon.humanoid.api

import java.util.UUID

data class HumanoidIdentity(
    val uuid: UUID,
    val name: String,
    val skinTexture: String? = null,
    val skinSignature: String? = null,
)
