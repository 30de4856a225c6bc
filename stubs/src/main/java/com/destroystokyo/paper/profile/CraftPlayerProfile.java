// Stand-in of the Paper server for this project: the server's player profile, which can build a GameProfile.
package com.destroystokyo.paper.profile;

import com.mojang.authlib.GameProfile;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.craftbukkit.CraftServer;

public class CraftPlayerProfile implements PlayerProfile {
    private final UUID id;
    private String name;
    private final Map<String, ProfileProperty> properties = new LinkedHashMap<>();

    public CraftPlayerProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public Set<ProfileProperty> getProperties() {
        return new LinkedHashSet<>(properties.values());
    }

    @Override
    public void setProperty(ProfileProperty property) {
        properties.put(property.getName(), property);
    }

    /**
     * Consults only the CraftServer's known profiles and returns false without a running
     * CraftServer; Paper's complete can look the uuid up online.
     */
    @Override
    public boolean complete(boolean textures) {
        CraftServer.KnownProfile known = known();
        if (known == null) {
            return false;
        }
        if (name == null) {
            name = known.getName();
        }
        if (textures && known.getTexture() != null) {
            setProperty(new ProfileProperty("textures", known.getTexture(), known.getSignature()));
        }
        return true;
    }

    /**
     * Finishes at once on the calling thread; Paper's update performs the lookup asynchronously.
     */
    @Override
    public CompletableFuture<PlayerProfile> update() {
        CraftPlayerProfile copy = new CraftPlayerProfile(id, name);
        copy.properties.putAll(properties);
        copy.complete(true);
        return CompletableFuture.completedFuture(copy);
    }

    public GameProfile buildGameProfile() {
        return new GameProfile(id, name, properties.values());
    }

    private CraftServer.KnownProfile known() {
        if (id == null) {
            return null;
        }
        Server server;
        try {
            server = Bukkit.getServer();
        } catch (IllegalStateException noServer) {
            return null;
        }
        return server instanceof CraftServer ? ((CraftServer) server).getKnownProfile(id) : null;
    }

    @Override
    public String toString() {
        return "CraftPlayerProfile{" + id + ", " + name + ", " + properties.values() + "}";
    }
}
