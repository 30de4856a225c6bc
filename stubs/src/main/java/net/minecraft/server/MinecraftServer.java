// Stand-in of the Paper server for this project: the game server object (CraftServer.getServer()).
package net.minecraft.server;

public class MinecraftServer {
}
