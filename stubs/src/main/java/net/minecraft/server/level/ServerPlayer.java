// Stand-in of the Paper server for this project: the game's server-side player.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike the game's player, isSpectator and isCreative are always false, and health is stored
 * without clamping.
 */
public class ServerPlayer extends Avatar {
    /** The upward speed a jump gives. */
    private static final double JUMP_POWER = 0.42;

    /** Keeps every packet sent to this player. */
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRotO;

    private final GameProfile gameProfile;
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float yHeadRot;
    private float health = 20.0f;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile, ClientInformation clientInformation) {
        super(EntityType.PLAYER, level, gameProfile.getId());
        this.gameProfile = gameProfile;
        // Only movement speed is registered, so getAttribute gives null for every other attribute
        // a real player has.
        attributes.put(Attributes.MOVEMENT_SPEED, new AttributeInstance(Attributes.MOVEMENT_SPEED));
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isCreative() {
        return false;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = health;
    }

    public float getYHeadRot() {
        return yHeadRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    /** The attribute's instance, or null for an attribute this player lacks. */
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack item) {
        equipment.put(slot, item == null ? ItemStack.EMPTY : item);
    }

    /** Sets the upward motion of a jump, keeping the horizontal motion. */
    public void jumpFromGround() {
        Vec3 delta = getDeltaMovement();
        // A fixed rise, where the game scales it by jump strength and effects.
        setDeltaMovement(new Vec3(delta.x, JUMP_POWER, delta.z));
    }
}
