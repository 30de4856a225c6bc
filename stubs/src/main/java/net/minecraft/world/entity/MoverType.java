// Stand-in of the Paper server for this project: what moves an entity (only its own motion here).
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
