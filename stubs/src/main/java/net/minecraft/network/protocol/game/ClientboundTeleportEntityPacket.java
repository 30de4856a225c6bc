// Stand-in of the Paper server for this project: the packet that sets an entity's position, motion and rotation.
package net.minecraft.network.protocol.game;

import java.util.Set;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;

public class ClientboundTeleportEntityPacket implements Packet<Object> {
    private final int entityId;
    private final PositionMoveRotation change;
    private final Set<Relative> relatives;
    private final boolean onGround;

    public ClientboundTeleportEntityPacket(int entityId, PositionMoveRotation change, Set<Relative> relatives, boolean onGround) {
        this.entityId = entityId;
        this.change = change;
        this.relatives = Set.copyOf(relatives);
        this.onGround = onGround;
    }

    public int getEntityId() {
        return entityId;
    }

    public PositionMoveRotation getChange() {
        return change;
    }

    /** Which fields are relative (empty: all absolute). */
    public Set<Relative> getRelatives() {
        return relatives;
    }

    public boolean isOnGround() {
        return onGround;
    }
}
