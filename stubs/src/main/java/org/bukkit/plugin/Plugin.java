// Stand-in of the Paper server for this project: a plugin, as far as this project needs one.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
