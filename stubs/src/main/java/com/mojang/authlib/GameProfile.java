// Stand-in of the Paper server for this project: the game's profile (uuid, name, properties such as textures).
package com.mojang.authlib;

import com.destroystokyo.paper.profile.ProfileProperty;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stores Paper's ProfileProperty in a plain list; authlib's GameProfile keeps its own Property
 * type in a PropertyMap.
 */
public final class GameProfile {
    private final UUID id;
    private final String name;
    private final List<ProfileProperty> properties;

    public GameProfile(UUID id, String name) {
        this(id, name, List.of());
    }

    public GameProfile(UUID id, String name, Collection<ProfileProperty> properties) {
        this.id = id;
        this.name = name;
        this.properties = Collections.unmodifiableList(new ArrayList<>(properties));
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ProfileProperty> getProperties() {
        return properties;
    }

    /** The property of that name, or null. */
    public ProfileProperty getProperty(String propertyName) {
        for (ProfileProperty property : properties) {
            if (property.getName().equals(propertyName)) {
                return property;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "GameProfile{" + id + ", " + name + ", " + properties + "}";
    }
}
