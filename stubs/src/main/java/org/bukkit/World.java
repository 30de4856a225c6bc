// Stand-in of the Paper server for this project: a Bukkit world.
package org.bukkit;

import java.util.List;
import java.util.UUID;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public interface World {
    String getName();

    UUID getUID();

    List<Player> getPlayers();

    /** Its players and the entities added to it. */
    List<Entity> getEntities();

    boolean isChunkLoaded(int chunkX, int chunkZ);

    Block getBlockAt(int x, int y, int z);
}
