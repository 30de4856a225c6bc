// Stand-in of the Paper server for this project: the game's player-shaped entity (skin layers in synched data).
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerLevel;

public abstract class Avatar extends Entity {
    /** Bit mask of the shown skin layers. */
    public static final EntityDataAccessor<Byte> DATA_PLAYER_MODE_CUSTOMISATION = new EntityDataAccessor<>(16);

    protected Avatar(EntityType<?> type, ServerLevel level, UUID uuid) {
        super(type, level, uuid);
        entityData.set(DATA_PLAYER_MODE_CUSTOMISATION, (byte) 0);
    }
}
