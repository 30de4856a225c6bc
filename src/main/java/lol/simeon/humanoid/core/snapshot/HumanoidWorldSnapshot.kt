package lol.simeon.humanoid.core.snapshot

/**
 * Read-only view of the blocks inside inclusive bounds, taken at one moment for the path finder.
 */
interface HumanoidWorldSnapshot {
    val minX: Int
    val minY: Int
    val minZ: Int
    val maxX: Int
    val maxY: Int
    val maxZ: Int

    fun isChunkLoaded(chunkX: Int, chunkZ: Int): Boolean

    fun getBlock(x: Int, y: Int, z: Int): HumanoidBlockSnapshot
}
