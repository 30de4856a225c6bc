// Stand-in of the Paper server for this project: the kind of an entity.
package net.minecraft.world.entity;

public final class EntityType<T extends Entity> {
    public static final EntityType<Avatar> PLAYER = new EntityType<>("player");

    private final String name;

    private EntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "EntityType{" + name + "}";
    }
}
