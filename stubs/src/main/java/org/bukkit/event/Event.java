// Stand-in of the Paper server for this project: the base of every Bukkit event.
package org.bukkit.event;

public abstract class Event {
}
