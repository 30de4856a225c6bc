// Stand-in of the Paper server for this project: a Bukkit player, which is an Adventure audience.
package org.bukkit.entity;

import io.papermc.paper.entity.LookAnchor;
import io.papermc.paper.math.Position;
import net.kyori.adventure.audience.Audience;
import org.bukkit.Location;

public interface Player extends Entity, Audience {
    String getName();

    /** The location 1.62 above the feet. */
    Location getEyeLocation();

    boolean isOnline();

    /** True unless a solid block lies on the straight segment from the eyes to the location. */
    boolean hasLineOfSight(Location location);

    /** Turns the player's yaw and pitch so that the anchor faces the position. */
    void lookAt(Position position, LookAnchor anchor);

    /** Moves the player, firing PlayerTeleportEvent (and PlayerChangedWorldEvent across worlds). */
    boolean teleport(Location location);
}
