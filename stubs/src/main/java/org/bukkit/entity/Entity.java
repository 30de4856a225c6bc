// Stand-in of the Paper server for this project: a Bukkit entity.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    UUID getUniqueId();

    /** A copy of where the entity is. */
    Location getLocation();

    World getWorld();

    int getEntityId();

    /** False once the entity is gone (a player who quit). */
    boolean isValid();
}
