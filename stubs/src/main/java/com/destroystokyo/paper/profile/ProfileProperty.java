// Stand-in of the Paper server for this project: one property of a player profile (e.g. "textures").
package com.destroystokyo.paper.profile;

import java.util.Objects;

public final class ProfileProperty {
    private final String name;
    private final String value;
    private final String signature;

    public ProfileProperty(String name, String value, String signature) {
        this.name = Objects.requireNonNull(name, "name");
        this.value = Objects.requireNonNull(value, "value");
        this.signature = signature;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /** Null when unsigned. */
    public String getSignature() {
        return signature;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProfileProperty)) return false;
        ProfileProperty other = (ProfileProperty) o;
        return name.equals(other.name) && value.equals(other.value) && Objects.equals(signature, other.signature);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value, signature);
    }

    @Override
    public String toString() {
        return "ProfileProperty{" + name + "=" + value + (signature == null ? "" : ", signed") + "}";
    }
}
