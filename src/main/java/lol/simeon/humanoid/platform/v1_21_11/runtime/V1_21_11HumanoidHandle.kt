/*
 * Drives a player-shaped entity that clients see only through packets sent to online players in
 * its world. spawn builds a HumanoidPlayer from the identity and settings, stores the location,
 * broadcasts spawn packets and registers with RuntimeEnvironment so syncToViewer can replay the
 * full state to a single viewer; remove undoes all of this. Each tickPhysics call turns the stored
 * velocity into one movement step, applies drag and gravity, and broadcasts position, head yaw and
 * motion. Location, velocity, pose flags and skin live in this handle and are copied onto the
 * entity. Most methods quietly return when no entity exists, but teleport fails unless the
 * humanoid is spawned, and a skin change swaps in a new entity.
 */
package lol.simeon.humanoid.platform.v1_21_11.runtime

import com.destroystokyo.paper.profile.CraftPlayerProfile
import com.destroystokyo.paper.profile.ProfileProperty
import com.mojang.authlib.GameProfile
import com.mojang.datafixers.util.Pair
import java.util.EnumSet
import lol.simeon.humanoid.api.HumanoidIdentity
import lol.simeon.humanoid.api.animation.HumanoidAnimation
import lol.simeon.humanoid.api.equipment.HumanoidEquipmentSlot
import lol.simeon.humanoid.api.settings.HumanoidSettings
import lol.simeon.humanoid.core.bridge.HumanoidAnimationApplier
import lol.simeon.humanoid.core.bridge.HumanoidEquipmentApplier
import lol.simeon.humanoid.core.bridge.HumanoidMovementApplier
import lol.simeon.humanoid.core.bridge.HumanoidPlatformHandle
import lol.simeon.humanoid.core.bridge.HumanoidVisibilityController
import net.minecraft.core.BlockPos
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket
import net.minecraft.network.protocol.game.ClientboundAnimatePacket
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket
import net.minecraft.network.protocol.game.ClientboundRotateHeadPacket
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ClientInformation
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.Avatar
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.entity.MoverType
import net.minecraft.world.entity.Pose
import net.minecraft.world.entity.PositionMoveRotation
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.item.ItemStack as NmsItemStack
import net.minecraft.world.level.GameType
import net.minecraft.world.phys.Vec3
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.World
import org.bukkit.craftbukkit.CraftServer
import org.bukkit.craftbukkit.CraftWorld
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.craftbukkit.inventory.CraftItemStack
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.Plugin
import org.bukkit.util.Vector

/**
 * One handle owns at most one HumanoidPlayer at a time; humanoidPlayer is null before spawn and
 * after remove, and updateSkin replaces it in place.
 */
@Suppress("DEPRECATION")
internal class V1_21_11HumanoidHandle(
    private val plugin: Plugin,
    private val settings: HumanoidSettings,
) : HumanoidPlatformHandle, HumanoidMovementApplier, HumanoidVisibilityController, HumanoidAnimationApplier, HumanoidEquipmentApplier, ViewerSyncedHumanoid {
    /**
     * Set only by this class; broadcast reads its world to pick recipients, so it must be non-null
     * before any packet is sent.
     */
    override var location: Location? = null
        private set
    /**
     * Velocity for the next tickPhysics step; after a tick it holds the settled (dragged or
     * gravity-applied) value, not the requested one.
     */
    override var velocity: Vector = Vector()
        private set
    /**
     * Tracks the entity's onGround result after each move; spawn and teleport reset it to true.
     */
    private var grounded: Boolean = false
    /**
     * Guards spawn against double calls and lets callbacks scheduled for later ticks tell whether
     * the humanoid still exists.
     */
    private var spawned: Boolean = false
    private var humanoidPlayer: HumanoidPlayer? = null
    /**
     * Set by the Jump animation and cleared by the next tickPhysics, whether or not a jump
     * happened.
     */
    private var pendingJump: Boolean = false
    /**
     * crouching and crawling are kept mutually exclusive by playAnimation; applyPoseState lets
     * crawling win if both were ever set.
     */
    private var crouching: Boolean = false
    private var crawling: Boolean = false
    /**
     * Start from the identity's skin; updateSkin overwrites these, and createGameProfile reads
     * them whenever a new entity is built.
     */
    private var skinTexture: String? = settings.identity.skinTexture
    private var skinSignature: String? = settings.identity.skinSignature

    override val world: World?
        get() = location?.world

    override val isGrounded: Boolean
        get() = grounded

    override val entityId: Int?
        get() = humanoidPlayer?.id

    /**
     * Fails if already spawned or if the location has no world.
     */
    override fun spawn(location: Location) {
        check(!spawned) { "Humanoid is already spawned." }
        val nmsWorld = (requireNotNull(location.world) {
            "Spawn location must have a world."
        } as CraftWorld).handle

        val server = minecraftServer()
        val player = HumanoidPlayer(
            server,
            nmsWorld,
            createGameProfile(settings.identity),
            createClientInformation(),
        )
        // Position and rotation are applied before the first packets are built, so the entity data
        // and spawn packets carry the target location.
        applyLocation(player, location)

        player.health = settings.initialHealth.toFloat()
        player.setInvulnerable(settings.invincible)
        player.noPhysics = !settings.movement.respectWorldCollisions
        player.getAttribute(Attributes.MOVEMENT_SPEED)?.baseValue = settings.movement.movementSpeed
        player.deltaMovement = Vec3.ZERO
        // Treated as grounded so the first tick starts from a standing state.
        grounded = true
        // -1 sets every bit of the skin-part mask, so all skin layers are shown.
        player.entityData.set(Avatar.DATA_PLAYER_MODE_CUSTOMISATION, (-1).toByte())
        applyPoseState(player)

        humanoidPlayer = player
        spawned = true
        // location must be assigned before broadcastSpawnPackets: broadcast filters viewers by
        // this location's world, and a null location would reach no one.
        this.location = location.clone()
        this.velocity = Vector()
        this.grounded = true

        broadcastSpawnPackets(player, location)
        // After registration, viewers can be caught up one at a time through syncToViewer.
        RuntimeEnvironment.registerViewerSyncedHumanoid(this)

        // When the humanoid is hidden from tab, the info entry is still sent with the spawn
        // packets and only removed 20 ticks later.
        if (!settings.showInTab) {
            scheduleTabRemoval(player)
        }
    }

    /**
     * Replays the complete current state to one viewer. It does nothing unless spawned and the
     * viewer is in the humanoid's world.
     */
    override fun syncToViewer(viewer: Player) {
        val player = humanoidPlayer ?: return
        val currentLocation = location ?: return
        if (!spawned || viewer.world.uid != currentLocation.world?.uid) {
            return
        }

        // The player info entry goes first because a client spawns a player entity from the
        // profile it already holds for that UUID.
        send(viewer, createPlayerInfoPacket(player, true))
        send(viewer, addEntityPacket(player, currentLocation))
        send(viewer, entityDataPacket(player))
        send(viewer, ClientboundRotateHeadPacket(player, packedYaw(currentLocation.yaw)))
        send(viewer, teleportPacket(player, currentLocation, velocity))
        send(
            viewer,
            ClientboundSetEntityMotionPacket(
                player.id,
                Vec3(velocity.x, velocity.y, velocity.z),
            ),
        )
        // Skipped when every slot is empty, since equipmentPacket then returns null.
        equipmentPacket(player)?.let { send(viewer, it) }
        if (!settings.showInTab) {
            scheduleTabRemoval(player, viewer)
        }
    }

    /**
     * Moves instantly and drops all motion; requires an existing entity and throws otherwise.
     */
    override fun teleport(location: Location) {
        check(spawned) { "Humanoid is not currently spawned." }
        val player = requireNotNull(humanoidPlayer)
        applyLocation(player, location)
        player.deltaMovement = Vec3.ZERO
        grounded = true
        this.location = location.clone()
        this.velocity = Vector()
        this.grounded = true
        // Viewers get zero velocity so they don't extrapolate past the new position.
        broadcast(teleportPacket(player, location, Vector()))
        broadcast(ClientboundRotateHeadPacket(player, packedYaw(location.yaw)))
    }

    /**
     * One physics step. With world collisions on, it moves through the entity's collision-aware
     * move; with them off, it adds velocity straight to the position.
     */
    override fun tickPhysics() {
        val player = humanoidPlayer ?: return
        if (!spawned) return

        var desiredMovement = Vec3(velocity.x, velocity.y, velocity.z)
        val groundedBeforeMove = player.onGround()
        // Only checked when collisions are respected; otherwise the humanoid never counts as
        // unsupported and never falls on its own.
        val unsupportedAtFeet = settings.movement.respectWorldCollisions && !hasSupportBelow(player)
        // With no support and almost no requested motion (squared length at most 1e-6), it falls
        // anyway. It keeps an existing downward speed below -0.02, or else starts at -0.28.
        if (unsupportedAtFeet && desiredMovement.lengthSqr() <= 1.0e-6) {
            val inheritedY = if (player.deltaMovement.y < -0.02) {
                player.deltaMovement.y
            } else {
                profileIdleSettleVelocity()
            }
            desiredMovement = Vec3(0.0, inheritedY, 0.0)
        }

        if (settings.movement.respectWorldCollisions) {
            val currentDelta = player.deltaMovement
            // Jumping needs ground under the entity before the move and real support at the feet,
            // plus either a pending Jump or a requested upward speed above 0.18 (for example 0.2
            // jumps, 0.15 does not).
            val shouldJump = groundedBeforeMove && !unsupportedAtFeet && (pendingJump || desiredMovement.y > 0.18)
            if (shouldJump) {
                player.deltaMovement = Vec3(desiredMovement.x, currentDelta.y, desiredMovement.z)
                player.jumpFromGround()
                // Only the vertical speed from jumpFromGround is kept; horizontal speed is reset
                // to the requested values.
                val jumpedDelta = player.deltaMovement
                player.deltaMovement = Vec3(desiredMovement.x, jumpedDelta.y, desiredMovement.z)
            } else {
                // With no support, the lower of current and requested y is used, so a fall is
                // never slowed. On the ground, upward requests are clipped to 0. In the air,
                // requested y is ignored and the current vertical speed carries on.
                val inheritedY = when {
                    unsupportedAtFeet -> minOf(currentDelta.y, desiredMovement.y)
                    groundedBeforeMove -> minOf(desiredMovement.y, 0.0)
                    else -> currentDelta.y
                }
                player.deltaMovement = Vec3(
                    desiredMovement.x,
                    inheritedY,
                    desiredMovement.z,
                )
            }
            // A jump request lasts one tick only; if the conditions weren't met, it is dropped.
            pendingJump = false
            player.move(MoverType.SELF, player.deltaMovement)
        } else {
            pendingJump = false
            player.deltaMovement = desiredMovement
            // With no collisions the step is raw: the entity can pass through blocks, and onGround
            // stays whatever it last was.
            player.setPos(player.position().add(player.deltaMovement))
        }
        applyPoseState(player)
        val updatedPosition = player.position()
        val updatedGrounded = player.onGround()
        grounded = updatedGrounded

        val postMoveVelocity = player.deltaMovement
        // On the ground, horizontal speed keeps 60% per tick and vertical is zeroed. In the air,
        // horizontal keeps 91% and gravity takes 0.08, with a floor of -0.7. For example, y -0.65
        // becomes -0.73, which is clamped to -0.7.
        val settledVelocity = if (updatedGrounded) {
            Vec3(postMoveVelocity.x * 0.6, 0.0, postMoveVelocity.z * 0.6)
        } else {
            Vec3(postMoveVelocity.x * 0.91, (postMoveVelocity.y - 0.08).coerceAtLeast(-0.7), postMoveVelocity.z * 0.91)
        }
        player.deltaMovement = settledVelocity
        // The settled value is stored so the next tick starts from the dragged speed rather than
        // the requested one.
        velocity = Vector(settledVelocity.x, settledVelocity.y, settledVelocity.z)

        // The body turns toward the head by at most 8 degrees per tick, so it lags behind fast
        // head turns.
        val smoothedBodyYaw = approachYaw(player.yBodyRot, player.yHeadRot, 8.0f)
        player.yBodyRot = smoothedBodyYaw
        player.yBodyRotO = smoothedBodyYaw

        // Rebuilt from the entity so that location stays in step with where physics actually put
        // it; world is kept from the old location.
        val updatedLocation = requireNotNull(location).clone().apply {
            x = updatedPosition.x
            y = updatedPosition.y
            z = updatedPosition.z
            yaw = player.yHeadRot
            pitch = player.xRot
        }
        location = updatedLocation

        broadcast(teleportPacket(player, updatedLocation, velocity))
        broadcast(ClientboundRotateHeadPacket(player, packedYaw(updatedLocation.yaw)))
        broadcast(ClientboundSetEntityMotionPacket(player.id, settledVelocity))
    }

    /**
     * Blank strings count as null. It returns false only when nothing changed. When the humanoid
     * isn't spawned, it just stores the new values for the next spawn and returns true.
     */
    override fun updateSkin(texture: String?, signature: String?): Boolean {
        val normalizedTexture = texture?.ifBlank { null }
        val normalizedSignature = signature?.ifBlank { null }
        if (skinTexture == normalizedTexture && skinSignature == normalizedSignature) {
            return false
        }

        skinTexture = normalizedTexture
        skinSignature = normalizedSignature

        val currentLocation = location?.clone()
        val oldPlayer = humanoidPlayer
        if (!spawned || currentLocation == null || oldPlayer == null) {
            return true
        }

        val server = minecraftServer()
        // The skin is baked into the GameProfile at construction, so a new entity is built instead
        // of the existing one being changed.
        val nmsWorld = (currentLocation.world as CraftWorld).handle
        val replacement = HumanoidPlayer(
            server,
            nmsWorld,
            createGameProfile(settings.identity),
            createClientInformation(),
        )
        applyLocation(replacement, currentLocation)

        // Health, invulnerability, physics mode, movement speed, motion and equipment are copied
        // so that only the skin changes on the swap.
        replacement.health = oldPlayer.health
        replacement.setInvulnerable(oldPlayer.isInvulnerable)
        replacement.noPhysics = oldPlayer.noPhysics
        replacement.getAttribute(Attributes.MOVEMENT_SPEED)?.baseValue =
            oldPlayer.getAttribute(Attributes.MOVEMENT_SPEED)?.baseValue ?: settings.movement.movementSpeed
        replacement.deltaMovement = oldPlayer.deltaMovement
        replacement.entityData.set(Avatar.DATA_PLAYER_MODE_CUSTOMISATION, (-1).toByte())
        applyPoseState(replacement)

        copyEquipment(oldPlayer, replacement)

        // Viewers drop the old tab entry and entity before the old one is discarded and the
        // replacement is spawned.
        broadcast(ClientboundPlayerInfoRemovePacket(listOf(oldPlayer.uuid)))
        broadcast(ClientboundRemoveEntitiesPacket(intArrayOf(oldPlayer.id)))
        oldPlayer.discard()

        // Set before scheduling tab removal, because the delayed check compares against the
        // current humanoidPlayer.
        humanoidPlayer = replacement
        broadcastSpawnPackets(replacement, currentLocation)
        equipmentPacket(replacement)?.let(::broadcast)
        if (!settings.showInTab) {
            scheduleTabRemoval(replacement)
        }

        return true
    }

    /**
     * Returns false when nothing was spawned. Packets are sent before location is cleared, because
     * broadcast needs the world.
     */
    override fun remove(): Boolean {
        if (!spawned) return false
        val player = humanoidPlayer ?: return false
        broadcast(ClientboundPlayerInfoRemovePacket(listOf(player.uuid)))
        broadcast(ClientboundRemoveEntitiesPacket(intArrayOf(player.id)))
        player.discard()
        RuntimeEnvironment.unregisterViewerSyncedHumanoid(this)
        humanoidPlayer = null
        location = null
        velocity = Vector()
        spawned = false
        pendingJump = false
        crouching = false
        crawling = false
        return true
    }

    /**
     * Movement here is an instant teleport, with no path or interpolation.
     */
    override fun moveTo(location: Location) {
        teleport(location)
    }

    override fun setVelocity(velocity: Vector) {
        // Cloned so later changes to the caller's vector don't alter stored velocity; the value
        // takes effect at the next tickPhysics.
        this.velocity = velocity.clone()
    }

    /**
     * Only the head-rotation packet is sent now; viewers get body and pitch from the next teleport
     * packet in tickPhysics. Body yaw moves at most 8 degrees per call.
     */
    override fun setRotation(yaw: Float, pitch: Float) {
        val player = humanoidPlayer ?: return
        val currentLocation = location ?: return
        val updatedLocation = currentLocation.clone().apply {
            this.yaw = yaw
            this.pitch = pitch
        }
        player.setRot(yaw, pitch)
        player.setYHeadRot(yaw)
        player.yHeadRotO = yaw
        val smoothedBodyYaw = approachYaw(player.yBodyRot, yaw, 8.0f)
        player.yBodyRot = smoothedBodyYaw
        player.yBodyRotO = smoothedBodyYaw
        player.xRotO = pitch
        location = updatedLocation
        broadcast(ClientboundRotateHeadPacket(player, packedYaw(yaw)))
    }

    /**
     * Changes the tab entry only; the entity itself stays visible either way.
     */
    override fun updateTabVisibility(showInTab: Boolean) {
        val player = humanoidPlayer ?: return
        if (showInTab) {
            broadcast(createPlayerInfoPacket(player, true))
        } else {
            broadcast(ClientboundPlayerInfoRemovePacket(listOf(player.uuid)))
        }
    }

    override fun playAnimation(animation: HumanoidAnimation) {
        val player = humanoidPlayer ?: return
        when (animation) {
            // Swings are sent as animate packets with action ids 0 (main hand) and 3 (off hand);
            // they change no state.
            HumanoidAnimation.SwingMainHand -> broadcast(ClientboundAnimatePacket(player, 0))
            HumanoidAnimation.SwingOffHand -> broadcast(ClientboundAnimatePacket(player, 3))
            // Not sent right away; tickPhysics consumes it and jumps only if the conditions there
            // hold.
            HumanoidAnimation.Jump -> pendingJump = true
            is HumanoidAnimation.SetCrouching -> {
                crouching = animation.enabled
                // Turning crouch off also ends crawling; turning crawl on clears crouching. Both
                // send a full entity data packet so viewers see the new pose.
                if (!crouching && crawling) {
                    crawling = false
                }
                applyPoseState(player)
                broadcast(entityDataPacket(player))
            }
            is HumanoidAnimation.SetCrawling -> {
                crawling = animation.enabled
                if (crawling) {
                    crouching = false
                }
                applyPoseState(player)
                broadcast(entityDataPacket(player))
            }
        }
    }

    override fun setEquipment(slot: HumanoidEquipmentSlot, item: ItemStack?) {
        val player = humanoidPlayer ?: return
        val nmsSlot = slot.toNmsSlot()
        // A null item, or a failed native copy, clears the slot with the empty stack.
        val nmsItem = if (item == null) {
            NmsItemStack.EMPTY
        } else {
            CraftItemStack.asNMSCopy(item) ?: NmsItemStack.EMPTY
        }
        player.setItemSlot(nmsSlot, nmsItem)
        // Only the changed slot is sent, unlike equipmentPacket, which lists every non-empty slot.
        broadcast(ClientboundSetEquipmentPacket(player.id, listOf(Pair.of(nmsSlot, nmsItem))))
    }

    /**
     * Probes 0.08 below the feet. The centre block alone is enough; otherwise at least two of the
     * four corners 0.28 out on each axis must be standable. For example, standing on a block edge
     * with two corners over solid ground still counts as supported.
     */
    private fun hasSupportBelow(player: HumanoidPlayer): Boolean {
        val feet = player.position()
        val world: ServerLevel = player.level()
        val centerProbe = BlockPos.containing(feet.x, feet.y - 0.08, feet.z)
        val centerState = world.getBlockState(centerProbe)
        if (!centerState.isAir && centerState.entityCanStandOn(world, centerProbe, player)) {
            return true
        }

        // Without a block directly below, at least two footprint corners must be supported.
        val footprintOffsets = listOf(
            0.28 to 0.28,
            0.28 to -0.28,
            -0.28 to 0.28,
            -0.28 to -0.28,
        )
        var supportedOffsets = 0
        for ((offsetX, offsetZ) in footprintOffsets) {
            val probe = BlockPos.containing(feet.x + offsetX, feet.y - 0.08, feet.z + offsetZ)
            val state = world.getBlockState(probe)
            if (!state.isAir && state.entityCanStandOn(world, probe, player)) {
                supportedOffsets++
            }
        }
        return supportedOffsets >= 2
    }

    /**
     * Starting fall speed used when the humanoid hangs unsupported with no motion of its own.
     */
    private fun profileIdleSettleVelocity(): Double = -0.28

    /**
     * Wraps the difference into [-180, 180) and clamps it to maxChange. For example, current 350,
     * target 10: -340 wraps to 20, is clamped to 8, and gives 358. The result is not normalized
     * and may leave 0 to 360.
     */
    private fun approachYaw(current: Float, target: Float, maxChange: Float): Float {
        var delta = (target - current) % 360.0f
        if (delta >= 180.0f) {
            delta -= 360.0f
        }
        if (delta < -180.0f) {
            delta += 360.0f
        }
        val clamped = delta.coerceIn(-maxChange, maxChange)
        return current + clamped
    }

    private fun minecraftServer(): MinecraftServer {
        val craftServer = Bukkit.getServer() as CraftServer
        return craftServer.server
    }

    /**
     * Order matters: info entry, then entity, then data, head yaw and an exact position with zero
     * velocity.
     */
    private fun broadcastSpawnPackets(player: HumanoidPlayer, spawnLocation: Location) {
        broadcast(createPlayerInfoPacket(player, true))
        broadcast(addEntityPacket(player, spawnLocation))
        broadcast(entityDataPacket(player))
        broadcast(ClientboundRotateHeadPacket(player, packedYaw(spawnLocation.yaw)))
        broadcast(teleportPacket(player, spawnLocation, Vector()))
    }

    /**
     * Every call here passes listed = true; hiding is done later with a separate remove packet.
     * Latency and list order are 0, mode is survival, and there is no display name or chat
     * session.
     */
    private fun createPlayerInfoPacket(player: HumanoidPlayer, listed: Boolean): ClientboundPlayerInfoUpdatePacket {
        val updateEntry = ClientboundPlayerInfoUpdatePacket.Entry(
            player.uuid,
            player.gameProfile,
            listed,
            0,
            GameType.SURVIVAL,
            null,
            true,
            0,
            null,
        )
        return ClientboundPlayerInfoUpdatePacket(
            EnumSet.of(
                ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER,
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LISTED,
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_GAME_MODE,
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME,
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_HAT,
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LIST_ORDER,
            ),
            listOf(updateEntry),
        )
    }

    private fun entityDataPacket(player: HumanoidPlayer): ClientboundSetEntityDataPacket {
        // packAll sends every tracked value, not just changed ones, so the packet is a complete
        // snapshot for new viewers.
        val packedValues = player.entityData.packAll()
        return ClientboundSetEntityDataPacket(player.id, packedValues)
    }

    /**
     * Returns null when all slots are empty, so callers can skip sending. Items are copied into
     * the packet.
     */
    private fun equipmentPacket(player: HumanoidPlayer): ClientboundSetEquipmentPacket? {
        val slots = EquipmentSlot.entries.mapNotNull { slot ->
            val item = player.getItemBySlot(slot)
            if (item.isEmpty) null else Pair.of(slot, item.copy())
        }
        if (slots.isEmpty()) {
            return null
        }
        return ClientboundSetEquipmentPacket(player.id, slots)
    }

    /**
     * Spawned with zero velocity and head yaw equal to body yaw.
     */
    private fun addEntityPacket(player: HumanoidPlayer, spawnLocation: Location): ClientboundAddEntityPacket {
        return ClientboundAddEntityPacket(
            player.id,
            player.uuid,
            spawnLocation.x,
            spawnLocation.y,
            spawnLocation.z,
            spawnLocation.pitch,
            spawnLocation.yaw,
            player.type,
            0,
            Vec3.ZERO,
            spawnLocation.yaw,
        )
    }

    private fun teleportPacket(
        player: HumanoidPlayer,
        location: Location,
        velocity: Vector,
    ): ClientboundTeleportEntityPacket {
        // An empty relative-flag set makes every field absolute; the on-ground flag is always sent
        // as false.
        return ClientboundTeleportEntityPacket(
            player.id,
            PositionMoveRotation(
                Vec3(location.x, location.y, location.z),
                Vec3(velocity.x, velocity.y, velocity.z),
                location.yaw,
                location.pitch,
            ),
            emptySet(),
            false,
        )
    }

    /**
     * This goes to every online player in the humanoid's world, as syncToViewer does.
     */
    private fun broadcast(packet: Packet<*>) {
        // While location is null, worldId is null, no player's world matches, and nothing is sent.
        val worldId = location?.world?.uid
        Bukkit.getOnlinePlayers().filter { it.world.uid == worldId }.forEach { viewer ->
            send(viewer, packet)
        }
    }

    private fun send(viewer: Player, packet: Packet<*>) {
        val craftPlayer = viewer as CraftPlayer
        craftPlayer.handle.connection.send(packet)
    }

    /**
     * Current and previous ("O") rotation fields are set to the same values so head, body and
     * pitch all line up with the location's yaw and pitch.
     */
    private fun applyLocation(player: HumanoidPlayer, location: Location) {
        player.setPosRaw(location.x, location.y, location.z)
        player.setRot(location.yaw, location.pitch)
        player.moveOrInterpolateTo(Vec3(location.x, location.y, location.z), location.yaw, location.pitch)
        player.setYHeadRot(location.yaw)
        player.yHeadRotO = location.yaw
        player.yBodyRot = location.yaw
        player.yBodyRotO = location.yaw
        player.xRotO = location.pitch
    }

    /**
     * Crawling maps to the swimming pose. The shift flag is set only when crouching.
     */
    private fun applyPoseState(player: HumanoidPlayer) {
        when {
            crawling -> {
                player.setShiftKeyDown(false)
                player.pose = Pose.SWIMMING
            }
            crouching -> {
                player.setShiftKeyDown(true)
                player.pose = Pose.CROUCHING
            }
            else -> {
                player.setShiftKeyDown(false)
                player.pose = Pose.STANDING
            }
        }
    }

    /**
     * After 20 ticks, removes the tab entry from everyone in the world. It skips this if the
     * humanoid was removed or its current entity's UUID differs.
     */
    private fun scheduleTabRemoval(player: HumanoidPlayer) {
        Bukkit.getScheduler().runTaskLater(plugin, Runnable {
            if (spawned && humanoidPlayer?.uuid == player.uuid) {
                broadcast(ClientboundPlayerInfoRemovePacket(listOf(player.uuid)))
            }
        }, 20L)
    }

    /**
     * Same as the broadcast version, but for one viewer who must still be online.
     */
    private fun scheduleTabRemoval(player: HumanoidPlayer, viewer: Player) {
        Bukkit.getScheduler().runTaskLater(plugin, Runnable {
            if (spawned && humanoidPlayer?.uuid == player.uuid && viewer.isOnline) {
                send(viewer, ClientboundPlayerInfoRemovePacket(listOf(player.uuid)))
            }
        }, 20L)
    }

    /**
     * Every slot is copied, empty ones included, so the replacement's inventory matches the old
     * one exactly.
     */
    private fun copyEquipment(from: HumanoidPlayer, to: HumanoidPlayer) {
        EquipmentSlot.entries.forEach { slot ->
            to.setItemSlot(slot, from.getItemBySlot(slot).copy())
        }
    }

    /**
     * A textures property is added only when a texture is set; the signature may be null.
     */
    private fun createGameProfile(identity: HumanoidIdentity): GameProfile {
        val craftProfile = CraftPlayerProfile(identity.uuid, identity.name)
        skinTexture?.let { texture ->
            craftProfile.setProperty(
                ProfileProperty("textures", texture, skinSignature),
            )
        }
        return craftProfile.buildGameProfile()
    }

    private fun createClientInformation(): ClientInformation {
        return ClientInformation.createDefault()
    }

    /**
     * Maps degrees to a 256-step byte angle. For example, 90 gives 64, and 270 gives 192, which
     * wraps to the byte -64.
     */
    private fun packedYaw(yaw: Float): Byte = ((yaw * 256f) / 360f).toInt().toByte()

    /**
     * Covers all six API slots one to one; body and other native slots are never set through this
     * mapping.
     */
    private fun HumanoidEquipmentSlot.toNmsSlot(): EquipmentSlot = when (this) {
        HumanoidEquipmentSlot.MAIN_HAND -> EquipmentSlot.MAINHAND
        HumanoidEquipmentSlot.OFF_HAND -> EquipmentSlot.OFFHAND
        HumanoidEquipmentSlot.FEET -> EquipmentSlot.FEET
        HumanoidEquipmentSlot.LEGS -> EquipmentSlot.LEGS
        HumanoidEquipmentSlot.CHEST -> EquipmentSlot.CHEST
        HumanoidEquipmentSlot.HEAD -> EquipmentSlot.HEAD
    }
}
