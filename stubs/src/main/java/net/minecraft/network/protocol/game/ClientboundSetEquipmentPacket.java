// Stand-in of the Paper server for this project: the packet that shows an entity's equipment.
package net.minecraft.network.protocol.game;

import com.mojang.datafixers.util.Pair;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Holds the id and slot pairs only; the game's packet also writes them to the network.
 */
public class ClientboundSetEquipmentPacket implements Packet<Object> {
    private final int entityId;
    private final List<Pair<EquipmentSlot, ItemStack>> slots;

    public ClientboundSetEquipmentPacket(int entityId, List<Pair<EquipmentSlot, ItemStack>> slots) {
        this.entityId = entityId;
        this.slots = List.copyOf(slots);
    }

    public int getEntityId() {
        return entityId;
    }

    public List<Pair<EquipmentSlot, ItemStack>> getSlots() {
        return slots;
    }
}
