// Stand-in of the Paper server for this project: the base of a plugin's main class.
package org.bukkit.plugin.java;

import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private final String name;

    /** Named after the class. */
    protected JavaPlugin() {
        this.name = getClass().getSimpleName();
    }

    protected JavaPlugin(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /** Called when the server enables the plugin (stand-in: CraftServer.enablePlugin). */
    public void onEnable() {
    }

    /** Called when the server disables the plugin (stand-in: CraftServer.disablePlugin). */
    public void onDisable() {
    }
}
