// Stand-in of the Paper server for this project: registers listeners and calls events.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    /** Registers every @EventHandler method of the listener. */
    void registerEvents(Listener listener, Plugin plugin);

    /** Runs each registered @EventHandler method whose parameter type accepts the event. */
    void callEvent(Event event);
}
