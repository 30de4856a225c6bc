// Stand-in of the Paper server for this project: the fields a teleport packet may give relative to the current ones.
package net.minecraft.world.entity;

public enum Relative {
    X,
    Y,
    Z,
    Y_ROT,
    X_ROT
}
