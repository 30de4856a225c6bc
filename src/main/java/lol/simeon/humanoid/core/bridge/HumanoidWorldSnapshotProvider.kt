/*
 * Contract for asking whether the chunk at a location is loaded and for capturing a
 * HumanoidWorldSnapshot of a world over an integer min/max box.
 */
package lol.simeon.humanoid.core.bridge

import lol.simeon.humanoid.core.snapshot.HumanoidWorldSnapshot
import org.bukkit.Location
import org.bukkit.World

interface HumanoidWorldSnapshotProvider {

    fun isChunkLoaded(world: World, location: Location): Boolean

    fun createSnapshot(
        world: World,
        minX: Int,
        minY: Int,
        minZ: Int,
        maxX: Int,
        maxY: Int,
        maxZ: Int,
    ): HumanoidWorldSnapshot
}
