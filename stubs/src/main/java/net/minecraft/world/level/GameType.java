// Stand-in of the Paper server for this project: a game mode.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL
}
