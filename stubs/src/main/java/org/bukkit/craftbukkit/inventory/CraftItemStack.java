// Stand-in of the Paper server for this project: converts Bukkit item stacks to the game's.
package org.bukkit.craftbukkit.inventory;

import net.minecraft.world.item.ItemStack;
import org.bukkit.Material;

public final class CraftItemStack {
    private CraftItemStack() {
    }

    /** A game copy of the stack; null, air or a non-positive amount give ItemStack.EMPTY. */
    public static ItemStack asNMSCopy(org.bukkit.inventory.ItemStack original) {
        if (original == null || original.getType() == Material.AIR || original.getAmount() <= 0) {
            return ItemStack.EMPTY;
        }
        return new ItemStack(original.getType(), original.getAmount());
    }
}
