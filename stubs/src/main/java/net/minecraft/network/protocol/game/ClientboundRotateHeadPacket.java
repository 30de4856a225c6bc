// Stand-in of the Paper server for this project: the packet that turns an entity's head (yaw as a 256-step byte).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundRotateHeadPacket implements Packet<Object> {
    private final int entityId;
    private final byte yHeadRot;

    public ClientboundRotateHeadPacket(Entity entity, byte yHeadRot) {
        this.entityId = entity.getId();
        this.yHeadRot = yHeadRot;
    }

    public int getEntityId() {
        return entityId;
    }

    public byte getYHeadRot() {
        return yHeadRot;
    }
}
