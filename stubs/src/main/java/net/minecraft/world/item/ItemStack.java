// Stand-in of the Paper server for this project: the game's item stack (kept as a Bukkit material and a count).
package net.minecraft.world.item;

import org.bukkit.Material;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Material.AIR, 0);

    private final Material material;
    private final int count;

    public ItemStack(Material material, int count) {
        this.material = material;
        this.count = count;
    }

    public Material getMaterial() {
        return material;
    }

    public int getCount() {
        return count;
    }

    public boolean isEmpty() {
        return this == EMPTY || count <= 0 || material == Material.AIR;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(material, count);
    }

    @Override
    public String toString() {
        return isEmpty() ? "ItemStack{EMPTY}" : "ItemStack{" + material + " x " + count + "}";
    }
}
