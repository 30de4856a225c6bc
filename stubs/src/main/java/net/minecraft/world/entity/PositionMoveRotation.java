// Stand-in of the Paper server for this project: position, motion and rotation sent in a teleport packet.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public final class PositionMoveRotation {
    private final Vec3 position;
    private final Vec3 deltaMovement;
    private final float yRot;
    private final float xRot;

    public PositionMoveRotation(Vec3 position, Vec3 deltaMovement, float yRot, float xRot) {
        this.position = position;
        this.deltaMovement = deltaMovement;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    /** Yaw. */
    public float getYRot() {
        return yRot;
    }

    /** Pitch. */
    public float getXRot() {
        return xRot;
    }

    @Override
    public String toString() {
        return "PositionMoveRotation{" + position + ", " + deltaMovement + ", yRot=" + yRot + ", xRot=" + xRot + "}";
    }
}
