// Stand-in of the Paper server for this project: the state of one block, read from the Bukkit world's material.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import org.bukkit.Material;

public final class BlockState {
    private final Material material;

    public BlockState(Material material) {
        this.material = material;
    }

    public boolean isAir() {
        return material == Material.AIR || material == Material.VOID_AIR || material == Material.CAVE_AIR;
    }

    /** True for solid blocks (every solid block is a full cube here). */
    public boolean entityCanStandOn(Object level, BlockPos pos, Entity entity) {
        return material.isSolid();
    }

    @Override
    public String toString() {
        return "BlockState{" + material + "}";
    }
}
