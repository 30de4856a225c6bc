/*
 * Single-method contract for putting a Bukkit ItemStack, or null, into a HumanoidEquipmentSlot.
 */
package lol.simeon.humanoid.core.bridge

import lol.simeon.humanoid.api.equipment.HumanoidEquipmentSlot
import org.bukkit.inventory.ItemStack

interface HumanoidEquipmentApplier {

    fun setEquipment(slot: HumanoidEquipmentSlot, item: ItemStack?)
}
