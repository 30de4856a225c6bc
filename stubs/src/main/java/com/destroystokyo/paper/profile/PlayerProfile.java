// Stand-in of the Paper server for this project: a Paper player profile (uuid, name, properties).
package com.destroystokyo.paper.profile;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

public interface PlayerProfile {
    /** A copy of the properties. */
    Set<ProfileProperty> getProperties();

    /** Adds the property, replacing one of the same name. */
    void setProperty(ProfileProperty property);

    /**
     * Fills the name and, if asked, the textures from what the server knows of this uuid. False
     * when the server knows nothing of it.
     */
    boolean complete(boolean textures);

    /** A future of a filled copy of this profile (no textures for an unknown uuid). */
    CompletableFuture<PlayerProfile> update();
}
