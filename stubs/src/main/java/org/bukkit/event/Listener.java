// Stand-in of the Paper server for this project: the marker for objects with @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
