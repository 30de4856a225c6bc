// Stand-in of the Paper server for this project: an entity's pose.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    CROUCHING,
    SWIMMING
}
