// Stand-in of the Paper server for this project: the game's view of a world; blocks come from its Bukkit world.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import org.bukkit.craftbukkit.CraftWorld;

public class ServerLevel {
    private final CraftWorld world;

    public ServerLevel(CraftWorld world) {
        this.world = world;
    }

    /** The Bukkit world this level belongs to. */
    public CraftWorld getWorld() {
        return world;
    }

    public BlockState getBlockState(BlockPos pos) {
        return new BlockState(world.getType(pos.getX(), pos.getY(), pos.getZ()));
    }
}
