/*
 * Tags each previewed path step as walking, stepping up, or dropping.
 */
package lol.simeon.humanoid.api.navigation

enum class HumanoidPathPreviewAction {
    WALK,
    STEP_UP,
    DROP,
}
