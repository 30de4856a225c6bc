// Stand-in of the Paper server for this project: the Bukkit server interface.
package org.bukkit;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.util.Collection;
import java.util.UUID;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Collection<? extends Player> getOnlinePlayers();

    /** The online player with that uuid, or null. */
    Player getPlayer(UUID uuid);

    /** The entity with that uuid (online players only here), or null. */
    Entity getEntity(UUID uuid);

    /** The world with that name, or null. */
    World getWorld(String name);

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    PlayerProfile createProfile(UUID uuid);
}
