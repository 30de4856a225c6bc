// Stand-in of the Paper server for this project: the static Bukkit entry point.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    /** Sets the one server; a stand-in may replace it (each test boots its own). */
    public static void setServer(Server newServer) {
        server = newServer;
    }

    public static Server getServer() {
        if (server == null) {
            throw new IllegalStateException("No server has been set (call Bukkit.setServer first).");
        }
        return server;
    }

    public static BukkitScheduler getScheduler() {
        return getServer().getScheduler();
    }

    public static PluginManager getPluginManager() {
        return getServer().getPluginManager();
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return getServer().getOnlinePlayers();
    }

    public static Player getPlayer(UUID uuid) {
        return getServer().getPlayer(uuid);
    }

    public static Entity getEntity(UUID uuid) {
        return getServer().getEntity(uuid);
    }

    public static World getWorld(String name) {
        return getServer().getWorld(name);
    }
}
