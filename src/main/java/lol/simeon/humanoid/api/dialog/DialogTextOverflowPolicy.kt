/*
 * Serializable enum with three constants: WRAP, ELLIPSIS and CLAMP.
 */
package lol.simeon.humanoid.api.dialog

import kotlinx.serialization.Serializable

@Serializable
enum class DialogTextOverflowPolicy {
    WRAP,
    ELLIPSIS,
    CLAMP,
}
