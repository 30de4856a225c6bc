// Stand-in of the Paper server for this project: the packet that spawns an entity on the client.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps pitch, yaw and head yaw as exact floats, whereas the game's packet packs each into a byte
 * of 1/256 turn, so its getters give back rounded angles.
 */
public class ClientboundAddEntityPacket implements Packet<Object> {
    private final int entityId;
    private final UUID uuid;
    private final double x;
    private final double y;
    private final double z;
    private final float xRot;
    private final float yRot;
    private final EntityType<?> type;
    private final int data;
    private final Vec3 deltaMovement;
    private final float yHeadRot;

    public ClientboundAddEntityPacket(int entityId, UUID uuid, double x, double y, double z, float xRot, float yRot,
                                      EntityType<?> type, int data, Vec3 deltaMovement, float yHeadRot) {
        this.entityId = entityId;
        this.uuid = uuid;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xRot = xRot;
        this.yRot = yRot;
        this.type = type;
        this.data = data;
        this.deltaMovement = deltaMovement;
        this.yHeadRot = yHeadRot;
    }

    public int getEntityId() {
        return entityId;
    }

    public UUID getUuid() {
        return uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** Pitch. */
    public float getXRot() {
        return xRot;
    }

    /** Yaw. */
    public float getYRot() {
        return yRot;
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getData() {
        return data;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public float getYHeadRot() {
        return yHeadRot;
    }
}
