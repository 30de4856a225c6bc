/*
 * Two ways a humanoid's movement can be driven, with CONTROLLER_DRIVEN as the default.
 */
package lol.simeon.humanoid.api.settings

enum class HumanoidMovementMode {
    SERVER_DRIVEN,
    CONTROLLER_DRIVEN,
}
