/*
 * Implemented by humanoids that get resynced to a player after a join, respawn or world change.
 */
package lol.simeon.humanoid.platform.v1_21_11.runtime

import org.bukkit.entity.Player

interface ViewerSyncedHumanoid {
    fun syncToViewer(viewer: Player)
}
