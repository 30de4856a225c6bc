// Stand-in of the Paper server for this project: the key of one synched entity data value.
package net.minecraft.network.syncher;

public final class EntityDataAccessor<T> {
    private final int id;

    public EntityDataAccessor(int id) {
        this.id = id;
    }

    public int id() {
        return id;
    }

    @Override
    public String toString() {
        return "EntityDataAccessor{" + id + "}";
    }
}
