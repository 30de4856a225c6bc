// Stand-in of the Paper server for this project: a world of blocks by coordinates (air unless set), loaded chunks, players and entities.
package org.bukkit.craftbukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.level.ServerLevel;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class CraftWorld implements World {
    private final String name;
    private final UUID uid;
    private final ServerLevel handle;
    private final Map<Long, Material> blocks = new HashMap<>();
    private final Set<Long> loadedChunks = new HashSet<>();
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    /** A world with no chunk loaded; CraftServer.createWorld loads chunks -4..3 on both axes. */
    public CraftWorld(String name) {
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes(StandardCharsets.UTF_8));
        this.handle = new ServerLevel(this);
    }

    public ServerLevel getHandle() {
        return handle;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUID() {
        return uid;
    }

    @Override
    public List<Player> getPlayers() {
        return new ArrayList<>(players);
    }

    @Override
    public List<Entity> getEntities() {
        List<Entity> all = new ArrayList<>(players);
        all.addAll(entities);
        return all;
    }

    @Override
    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return loadedChunks.contains(chunkKey(chunkX, chunkZ));
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    // ---- harness ----

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(blockKey(x, y, z), Material.AIR);
    }

    public void setType(int x, int y, int z, Material material) {
        if (material == null || material == Material.AIR) {
            blocks.remove(blockKey(x, y, z));
        } else {
            blocks.put(blockKey(x, y, z), material);
        }
    }

    /** Sets every block of the box between the two corners (inclusive, in any order). */
    public void fill(int x1, int y1, int z1, int x2, int y2, int z2, Material material) {
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    setType(x, y, z, material);
                }
            }
        }
    }

    public void loadChunk(int chunkX, int chunkZ) {
        loadedChunks.add(chunkKey(chunkX, chunkZ));
    }

    /** Marks the chunk unloaded (its blocks are kept). */
    public void unloadChunk(int chunkX, int chunkZ) {
        loadedChunks.remove(chunkKey(chunkX, chunkZ));
    }

    /** Adds a non-player entity to getEntities(). */
    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** Used by the stand-in when a player enters this world. */
    public void addPlayer(Player player) {
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    /** Used by the stand-in when a player leaves this world. */
    public void removePlayer(Player player) {
        players.remove(player);
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) ^ (chunkZ & 0xffffffffL);
    }

    private static long blockKey(int x, int y, int z) {
        return ((long) (x & 0x3ffffff) << 38) | ((long) (z & 0x3ffffff) << 12) | (y & 0xfffL);
    }

    @Override
    public String toString() {
        return "CraftWorld{" + name + "}";
    }
}
