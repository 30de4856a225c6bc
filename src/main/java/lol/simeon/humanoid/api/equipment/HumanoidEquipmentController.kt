package lol.simeon.humanoid.api.equipment

import org.bukkit.inventory.ItemStack

/**
 * Controls the items a humanoid holds and wears.
 */
interface HumanoidEquipmentController {
    fun set(slot: HumanoidEquipmentSlot, item: ItemStack?)
    fun get(slot: HumanoidEquipmentSlot): ItemStack?
    fun clear()
    /**
     * Values are non-null, so an empty slot cannot map to a null item.
     */
    fun snapshot(): Map<HumanoidEquipmentSlot, ItemStack>
}
