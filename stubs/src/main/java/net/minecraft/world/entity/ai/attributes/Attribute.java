// Stand-in of the Paper server for this project: an attribute kind with its default value.
package net.minecraft.world.entity.ai.attributes;

public final class Attribute {
    private final String name;
    private final double defaultValue;

    public Attribute(String name, double defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return "Attribute{" + name + "}";
    }
}
