/*
 * Enum of three choices, used by OnRange.rangeExitPolicy with CLOSE as its default.
 */
package lol.simeon.humanoid.api.dialog

enum class RangeExitPolicy {
    IGNORE,
    CLOSE,
    TIMEOUT,
}
