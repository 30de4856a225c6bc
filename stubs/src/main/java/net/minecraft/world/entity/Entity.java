// Stand-in of the Paper server for this project: the game's entity (position, rotation, motion, synched data, collisions).
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import org.bukkit.craftbukkit.CraftWorld;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    public static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID = new EntityDataAccessor<>(0);
    public static final EntityDataAccessor<Pose> DATA_POSE = new EntityDataAccessor<>(6);
    private static final int FLAG_SHIFT_KEY_DOWN = 1;

    private static final double WIDTH = 0.6;
    private static final double EPSILON = 1.0e-7;
    private static final double GROUND_EPSILON = 1.0e-3;

    private final int id = ENTITY_COUNTER.incrementAndGet();
    private final EntityType<?> type;
    private final ServerLevel level;
    private final UUID uuid;
    protected final SynchedEntityData entityData = new SynchedEntityData();

    /** Read by whoever moves the entity; move() itself never consults it. */
    public boolean noPhysics;
    public float xRotO;

    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private boolean invulnerable;
    private boolean removed;

    protected Entity(EntityType<?> type, ServerLevel level, UUID uuid) {
        this.type = type;
        this.level = level;
        this.uuid = uuid;
        entityData.set(DATA_SHARED_FLAGS_ID, (byte) 0);
        entityData.set(DATA_POSE, Pose.STANDING);
    }

    /** A fresh id per entity, from a global counter. */
    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public ServerLevel level() {
        return level;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public void setPosRaw(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 position) {
        setPosRaw(position.x, position.y, position.z);
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setRot(float yaw, float pitch) {
        this.yRot = yaw;
        this.xRot = pitch;
    }

    /** Places the entity at once (nothing is interpolated here). */
    public void moveOrInterpolateTo(Vec3 position, float yaw, float pitch) {
        setPos(position);
        setRot(yaw, pitch);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public boolean onGround() {
        return onGround;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public Pose getPose() {
        return entityData.get(DATA_POSE);
    }

    public void setPose(Pose pose) {
        entityData.set(DATA_POSE, pose);
    }

    public void setShiftKeyDown(boolean down) {
        byte flags = entityData.get(DATA_SHARED_FLAGS_ID);
        flags = (byte) (down ? flags | (1 << FLAG_SHIFT_KEY_DOWN) : flags & ~(1 << FLAG_SHIFT_KEY_DOWN));
        entityData.set(DATA_SHARED_FLAGS_ID, flags);
    }

    public boolean isShiftKeyDown() {
        return (entityData.get(DATA_SHARED_FLAGS_ID) & (1 << FLAG_SHIFT_KEY_DOWN)) != 0;
    }

    public void discard() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Height of the box for the current pose. */
    private double height() {
        Pose pose = getPose();
        if (pose == Pose.SWIMMING) return 0.6;
        if (pose == Pose.CROUCHING) return 1.5;
        return 1.8;
    }

    /**
     * Moves by the delta against the blocks of the level's Bukkit world, treating the entity as a
     * box 0.6 wide and as tall as its pose. Vertical first: moving down, the feet rest on the top of
     * the first solid block they would pass; moving up, the head stops below a solid block; either
     * stop zeroes the vertical motion. Then x, then z: a step is refused on its axis (and that
     * axis's motion zeroed) if the box would overlap a solid block it did not already overlap.
     * Afterwards onGround() tells whether the feet rest on the top of a solid block.
     */
    public void move(MoverType type, Vec3 delta) {
        CraftWorld world = level.getWorld();
        double height = height();
        double vx = delta.x;
        double vy = delta.y;
        double vz = delta.z;

        if (vy < 0) {
            double newY = y + vy;
            int highest = (int) Math.floor(y + EPSILON) - 1;
            int lowest = (int) Math.ceil(newY) - 1;
            for (int by = highest; by >= lowest; by--) {
                if (solidInFootprint(world, x, z, by)) {
                    newY = by + 1;
                    vy = 0.0;
                    break;
                }
            }
            y = newY;
        } else if (vy > 0) {
            double newY = y + vy;
            int first = (int) Math.ceil(y + height - EPSILON);
            int last = (int) Math.ceil(newY + height) - 1;
            for (int by = first; by <= last; by++) {
                if (solidInFootprint(world, x, z, by)) {
                    newY = Math.max(y, by - height);
                    vy = 0.0;
                    break;
                }
            }
            y = newY;
        }

        if (vx != 0.0) {
            if (blocked(world, x, z, x + vx, z, height)) {
                vx = 0.0;
            } else {
                x += vx;
            }
        }
        if (vz != 0.0) {
            if (blocked(world, x, z, x, z + vz, height)) {
                vz = 0.0;
            } else {
                z += vz;
            }
        }

        deltaMovement = new Vec3(vx, vy, vz);
        long feet = Math.round(y);
        onGround = Math.abs(y - feet) < GROUND_EPSILON && solidInFootprint(world, x, z, (int) feet - 1);
    }

    private boolean solidInFootprint(CraftWorld world, double cx, double cz, int by) {
        int minX = (int) Math.floor(cx - WIDTH / 2 + EPSILON);
        int maxX = (int) Math.floor(cx + WIDTH / 2 - EPSILON);
        int minZ = (int) Math.floor(cz - WIDTH / 2 + EPSILON);
        int maxZ = (int) Math.floor(cz + WIDTH / 2 - EPSILON);
        for (int bx = minX; bx <= maxX; bx++) {
            for (int bz = minZ; bz <= maxZ; bz++) {
                if (world.getType(bx, by, bz).isSolid()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True if the box at the new x/z overlaps a solid block that the box at the old x/z did not. */
    private boolean blocked(CraftWorld world, double oldX, double oldZ, double newX, double newZ, double height) {
        int minY = (int) Math.floor(y + EPSILON);
        int maxY = (int) Math.floor(y + height - EPSILON);
        int minX = (int) Math.floor(newX - WIDTH / 2 + EPSILON);
        int maxX = (int) Math.floor(newX + WIDTH / 2 - EPSILON);
        int minZ = (int) Math.floor(newZ - WIDTH / 2 + EPSILON);
        int maxZ = (int) Math.floor(newZ + WIDTH / 2 - EPSILON);
        int oldMinX = (int) Math.floor(oldX - WIDTH / 2 + EPSILON);
        int oldMaxX = (int) Math.floor(oldX + WIDTH / 2 - EPSILON);
        int oldMinZ = (int) Math.floor(oldZ - WIDTH / 2 + EPSILON);
        int oldMaxZ = (int) Math.floor(oldZ + WIDTH / 2 - EPSILON);
        for (int bx = minX; bx <= maxX; bx++) {
            for (int bz = minZ; bz <= maxZ; bz++) {
                boolean alreadyInside = bx >= oldMinX && bx <= oldMaxX && bz >= oldMinZ && bz <= oldMaxZ;
                if (alreadyInside) {
                    continue;
                }
                for (int by = minY; by <= maxY; by++) {
                    if (world.getType(bx, by, bz).isSolid()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
