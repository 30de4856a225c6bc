// Stand-in of the Paper server for this project: the materials this project names.
package org.bukkit;

public enum Material {
    AIR(false),
    VOID_AIR(false),
    CAVE_AIR(false),
    STONE(true),
    DIRT(true),
    GRASS_BLOCK(true),
    OAK_PLANKS(true),
    GLASS(true),
    BEDROCK(true),
    OAK_STAIRS(true),
    STONE_STAIRS(true),
    OAK_SLAB(true),
    STONE_SLAB(true),
    PETRIFIED_OAK_SLAB(true),
    WATER(false),
    LAVA(false),
    MAGMA_BLOCK(true),
    CAMPFIRE(true),
    SOUL_CAMPFIRE(true),
    CACTUS(true),
    FIRE(false),
    SOUL_FIRE(false),
    DIAMOND_SWORD(false),
    IRON_HELMET(false),
    IRON_CHESTPLATE(false),
    SHIELD(false),
    IRON_PICKAXE(false);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    /** True for blocks that fill their space (items and air are not solid). */
    public boolean isSolid() {
        return solid;
    }
}
