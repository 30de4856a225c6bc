/*
 * Single-method contract for toggling whether a humanoid is shown in the tab list.
 */
package lol.simeon.humanoid.core.bridge

interface HumanoidVisibilityController {

    fun updateTabVisibility(showInTab: Boolean)
}
