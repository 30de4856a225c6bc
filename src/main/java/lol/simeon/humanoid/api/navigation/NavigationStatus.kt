/*
 * Lifecycle states of a navigation task, from pending through running to an end.
 */
package lol.simeon.humanoid.api.navigation

enum class NavigationStatus {
    PENDING,
    RUNNING,
    SUCCEEDED,
    FAILED,
    CANCELLED,
}
