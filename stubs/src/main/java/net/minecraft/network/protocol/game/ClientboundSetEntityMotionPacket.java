// Stand-in of the Paper server for this project: the packet that sets an entity's velocity.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

public class ClientboundSetEntityMotionPacket implements Packet<Object> {
    private final int entityId;
    private final Vec3 movement;

    public ClientboundSetEntityMotionPacket(int entityId, Vec3 movement) {
        this.entityId = entityId;
        this.movement = movement;
    }

    public int getEntityId() {
        return entityId;
    }

    public Vec3 getMovement() {
        return movement;
    }
}
