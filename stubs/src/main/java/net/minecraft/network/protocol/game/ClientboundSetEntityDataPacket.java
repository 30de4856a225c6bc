// Stand-in of the Paper server for this project: the packet that sends an entity's synched data values.
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.SynchedEntityData;

public class ClientboundSetEntityDataPacket implements Packet<Object> {
    private final int entityId;
    private final List<SynchedEntityData.DataValue<?>> packedItems;

    public ClientboundSetEntityDataPacket(int entityId, List<SynchedEntityData.DataValue<?>> packedItems) {
        this.entityId = entityId;
        this.packedItems = List.copyOf(packedItems);
    }

    public int getEntityId() {
        return entityId;
    }

    public List<SynchedEntityData.DataValue<?>> getPackedItems() {
        return packedItems;
    }
}
