/*
 * Copies a box of world blocks into an in-memory snapshot, so later reads need no live world
 * access. createSnapshot walks every x and z column and each y within the inclusive bounds. It
 * records which chunks were loaded and stores each block's material along with its solid,
 * passable, liquid and damaging flags. Blocks in unloaded chunks, and any coordinate outside the
 * box, read as passable void air. The returned snapshot answers chunk-loaded queries from the
 * recorded set, so it reflects the load state at capture time.
 */
package lol.simeon.humanoid.platform.v1_21_11.runtime

import lol.simeon.humanoid.core.bridge.HumanoidWorldSnapshotProvider
import lol.simeon.humanoid.core.snapshot.HumanoidBlockSnapshot
import lol.simeon.humanoid.core.snapshot.HumanoidWorldSnapshot
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.World

class V1_21_11WorldSnapshotProvider : HumanoidWorldSnapshotProvider {
    override fun isChunkLoaded(world: World, location: Location): Boolean {
        // An arithmetic shift right by 4 turns a block coordinate into its 16-wide chunk
        // coordinate; for example, x = -1 gives chunk -1, not 0.
        return world.isChunkLoaded(location.blockX shr 4, location.blockZ shr 4)
    }

    override fun createSnapshot(
        world: World,
        minX: Int,
        minY: Int,
        minZ: Int,
        maxX: Int,
        maxY: Int,
        maxZ: Int
    ): HumanoidWorldSnapshot {
        val blocks = HashMap<Triple<Int, Int, Int>, HumanoidBlockSnapshot>()
        val loadedChunks = HashSet<Pair<Int, Int>>()
        // Bounds are inclusive; if a min exceeds its max, the range is empty and the snapshot
        // holds no blocks.
        for (x in minX..maxX) {
            for (z in minZ..maxZ) {
                val chunkX = x shr 4
                val chunkZ = z shr 4
                if (world.isChunkLoaded(chunkX, chunkZ)) {
                    loadedChunks += chunkX to chunkZ
                }
                for (y in minY..maxY) {
                    // Unloaded columns get a void-air placeholder, and no getBlockAt call is made
                    // for them.
                    if (!world.isChunkLoaded(chunkX, chunkZ)) {
                        blocks[Triple(x, y, z)] = HumanoidBlockSnapshot(
                            material = Material.VOID_AIR,
                            solid = false,
                            passable = true,
                            liquid = false,
                            damaging = false
                        )
                        continue
                    }
                    val block = world.getBlockAt(x, y, z)
                    val material = block.type
                    val snapshot = HumanoidBlockSnapshot(
                        material = material,
                        solid = material.isSolid,
                        passable = block.isPassable,
                        liquid = block.isLiquid,
                        damaging = material in damagingMaterials
                    )
                    blocks[Triple(x, y, z)] = snapshot
                }
            }
        }

        return object : HumanoidWorldSnapshot {
            override val minX: Int = minX
            override val minY: Int = minY
            override val minZ: Int = minZ
            override val maxX: Int = maxX
            override val maxY: Int = maxY
            override val maxZ: Int = maxZ

            override fun isChunkLoaded(chunkX: Int, chunkZ: Int): Boolean {
                return (chunkX to chunkZ) in loadedChunks
            }

            override fun getBlock(x: Int, y: Int, z: Int): HumanoidBlockSnapshot {
                return blocks[Triple(x, y, z)] ?: HumanoidBlockSnapshot(Material.VOID_AIR, solid = false, passable = true, liquid = false, damaging = false)
            }
        }
    }

    companion object {
        /**
         * Only these materials set the damaging flag; every other material is stored as not
         * damaging.
         */
        private val damagingMaterials = setOf(
            Material.LAVA,
            Material.MAGMA_BLOCK,
            Material.CAMPFIRE,
            Material.SOUL_CAMPFIRE,
            Material.CACTUS,
            Material.FIRE,
            Material.SOUL_FIRE
        )
    }
}
