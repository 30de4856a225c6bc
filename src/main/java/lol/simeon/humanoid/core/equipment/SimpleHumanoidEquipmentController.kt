/*
 * Keeps a local copy of each slot's item and passes every change on to the applier. Items are
 * cloned going in and coming out, so callers never hold the stored instances.
 */
package lol.simeon.humanoid.core.equipment

import lol.simeon.humanoid.api.equipment.HumanoidEquipmentSlot
import lol.simeon.humanoid.core.bridge.HumanoidEquipmentApplier

import org.bukkit.inventory.ItemStack

class SimpleHumanoidEquipmentController(
    private val applier: HumanoidEquipmentApplier
) : HumanoidEquipmentRuntime {
    private val items = linkedMapOf<HumanoidEquipmentSlot, ItemStack?>()

    override fun set(slot: HumanoidEquipmentSlot, item: ItemStack?) {
        items[slot] = item?.clone()
        applier.setEquipment(slot, item?.clone())
    }

    override fun get(slot: HumanoidEquipmentSlot): ItemStack? = items[slot]?.clone()

    override fun clear() {
        // Clearing goes through set for every slot, so the applier also receives null for slots
        // that were never filled.
        HumanoidEquipmentSlot.entries.forEach { set(it, null) }
    }

    /**
     * Lists only the slots that hold an item, in slot order.
     */
    override fun snapshot(): Map<HumanoidEquipmentSlot, ItemStack> =
        HumanoidEquipmentSlot.entries.mapNotNull { slot -> items[slot]?.clone()?.let { slot to it } }.toMap()
}
