// Stand-in of the Paper server for this project: the packet that plays an animation (0 main-hand swing, 3 off-hand swing).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundAnimatePacket implements Packet<Object> {
    private final int entityId;
    private final int action;

    public ClientboundAnimatePacket(Entity entity, int action) {
        this.entityId = entity.getId();
        this.action = action;
    }

    public int getEntityId() {
        return entityId;
    }

    public int getAction() {
        return action;
    }
}
