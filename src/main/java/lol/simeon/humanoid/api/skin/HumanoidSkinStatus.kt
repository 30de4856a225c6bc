/*
 * Possible values of HumanoidSkinState.status.
 */
package lol.simeon.humanoid.api.skin

enum class HumanoidSkinStatus {
    NONE,
    RESOLVING,
    RESOLVED,
    APPLIED,
    FAILED
}
