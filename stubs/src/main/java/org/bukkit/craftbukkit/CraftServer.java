// Stand-in of the Paper server for this project: the server object, with the harness that tests and the example drive.
package org.bukkit.craftbukkit;

import com.destroystokyo.paper.profile.CraftPlayerProfile;
import com.destroystokyo.paper.profile.PlayerProfile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.MinecraftServer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.scheduler.CraftScheduler;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class CraftServer implements Server {
    private final MinecraftServer server = new MinecraftServer();
    private final CraftScheduler scheduler = new CraftScheduler();
    private final CraftPluginManager pluginManager = new CraftPluginManager();
    private final Map<String, CraftWorld> worlds = new LinkedHashMap<>();
    private final List<CraftPlayer> onlinePlayers = new CopyOnWriteArrayList<>();
    private final Map<UUID, KnownProfile> knownProfiles = new ConcurrentHashMap<>();

    /** A new server, set as Bukkit's server. */
    public static CraftServer boot() {
        CraftServer server = new CraftServer();
        Bukkit.setServer(server);
        return server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(onlinePlayers);
    }

    @Override
    public Player getPlayer(UUID uuid) {
        for (CraftPlayer player : onlinePlayers) {
            if (player.getUniqueId().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public Entity getEntity(UUID uuid) {
        return getPlayer(uuid);
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name);
    }

    @Override
    public CraftScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public CraftPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public PlayerProfile createProfile(UUID uuid) {
        return new CraftPlayerProfile(uuid, null);
    }

    // ---- harness ----

    /** A new world with chunks -4..3 loaded on both axes (blocks -64..63), all air. */
    public CraftWorld createWorld(String name) {
        if (worlds.containsKey(name)) {
            throw new IllegalArgumentException("A world named " + name + " exists already");
        }
        CraftWorld world = new CraftWorld(name);
        for (int chunkX = -4; chunkX <= 3; chunkX++) {
            for (int chunkZ = -4; chunkZ <= 3; chunkZ++) {
                world.loadChunk(chunkX, chunkZ);
            }
        }
        worlds.put(name, world);
        return world;
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    /** An online player with a random uuid at the location, after PlayerJoinEvent has run. */
    public CraftPlayer join(String name, Location location) {
        return join(name, UUID.randomUUID(), location);
    }

    /** An online player with that uuid at the location, after PlayerJoinEvent has run. */
    public CraftPlayer join(String name, UUID uuid, Location location) {
        if (!(location.getWorld() instanceof CraftWorld)) {
            throw new IllegalArgumentException("The join location needs a world of this server");
        }
        CraftPlayer player = new CraftPlayer(this, name, uuid, location);
        onlinePlayers.add(player);
        ((CraftWorld) location.getWorld()).addPlayer(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** Runs PlayerQuitEvent, then takes the player offline and out of its world. */
    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        onlinePlayers.remove(player);
        if (player.getWorld() instanceof CraftWorld) {
            ((CraftWorld) player.getWorld()).removePlayer(player);
        }
        if (player instanceof CraftPlayer) {
            ((CraftPlayer) player).setOnline(false);
        }
    }

    /** One server tick: runs the scheduler's tasks due by the new tick. */
    public void tick() {
        scheduler.tick();
    }

    /** That many server ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    /** Ticks run so far (0 before the first). */
    public long getCurrentTick() {
        return scheduler.getCurrentTick();
    }

    /**
     * Teaches the stand-in session service a profile: PlayerProfile.complete(true) and update() for
     * that uuid fill the name and a "textures" property with this texture and signature.
     */
    public void addProfile(UUID uuid, String name, String texture, String signature) {
        knownProfiles.put(uuid, new KnownProfile(name, texture, signature));
    }

    /** What addProfile taught for that uuid, or null. */
    public KnownProfile getKnownProfile(UUID uuid) {
        return knownProfiles.get(uuid);
    }

    /** Runs the plugin's onEnable. */
    public void enablePlugin(JavaPlugin plugin) {
        plugin.onEnable();
    }

    /** Runs the plugin's onDisable, then cancels its tasks and forgets its listeners. */
    public void disablePlugin(JavaPlugin plugin) {
        plugin.onDisable();
        scheduler.cancelTasks(plugin);
        pluginManager.unregisterAll(plugin);
    }

    /** A profile that addProfile taught. */
    public static final class KnownProfile {
        private final String name;
        private final String texture;
        private final String signature;

        KnownProfile(String name, String texture, String signature) {
            this.name = name;
            this.texture = texture;
            this.signature = signature;
        }

        public String getName() {
            return name;
        }

        public String getTexture() {
            return texture;
        }

        public String getSignature() {
            return signature;
        }
    }
}
