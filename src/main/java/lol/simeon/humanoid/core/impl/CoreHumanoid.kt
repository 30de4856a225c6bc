/*
 * Links a humanoid's public controllers to its platform handle. Spawn, teleport, look and remove
 * act on the handle, then copy its location, velocity, grounding and entity id into the shared
 * state. Each tick runs behaviors, animation, navigation and physics in that order, then does the
 * same sync. Spawning registers the humanoid with the manager and the runtime registry, and
 * removal unregisters it from both.
 */
package lol.simeon.humanoid.core.impl

import kotlin.math.atan2
import kotlin.math.sqrt

import lol.simeon.humanoid.api.Humanoid
import lol.simeon.humanoid.api.HumanoidState
import lol.simeon.humanoid.api.animation.HumanoidAnimationController
import lol.simeon.humanoid.api.behavior.HumanoidBehaviorController
import lol.simeon.humanoid.api.equipment.HumanoidEquipmentController
import lol.simeon.humanoid.api.navigation.HumanoidNavigator
import lol.simeon.humanoid.api.settings.HumanoidSettings
import lol.simeon.humanoid.api.skin.HumanoidSkinController
import lol.simeon.humanoid.core.animation.HumanoidAnimationRuntime
import lol.simeon.humanoid.core.behavior.SimpleHumanoidBehaviorController
import lol.simeon.humanoid.core.bridge.HumanoidMovementApplier
import lol.simeon.humanoid.core.bridge.HumanoidPlatformHandle
import lol.simeon.humanoid.core.bridge.HumanoidVisibilityController
import lol.simeon.humanoid.core.bridge.HumanoidWorldSnapshotProvider
import lol.simeon.humanoid.core.equipment.HumanoidEquipmentRuntime
import lol.simeon.humanoid.core.manager.HumanoidManager
import lol.simeon.humanoid.core.manager.HumanoidRuntimeRegistry
import lol.simeon.humanoid.core.manager.TickableHumanoid
import lol.simeon.humanoid.core.navigation.SimpleHumanoidNavigator

import org.bukkit.Location
import org.bukkit.util.Vector

class CoreHumanoid(
    override val settings: HumanoidSettings,
    override val state: HumanoidState,
    override val navigator: HumanoidNavigator,
    override val animations: HumanoidAnimationController,
    override val equipment: HumanoidEquipmentController,
    override val behaviors: HumanoidBehaviorController,
    override val skin: HumanoidSkinController,
    private val animationRuntime: HumanoidAnimationRuntime,
    private val equipmentRuntime: HumanoidEquipmentRuntime,
    private val handle: HumanoidPlatformHandle,
    private val movementApplier: HumanoidMovementApplier,
    private val visibilityController: HumanoidVisibilityController,
    private val worldSnapshotProvider: HumanoidWorldSnapshotProvider,
    private val manager: HumanoidManager
) : Humanoid, TickableHumanoid {
    override fun updateSkin(texture: String?, signature: String?): Boolean =
        skin.apply(texture, signature)

    override fun spawn(location: Location): Humanoid {
        // Rejecting a second spawn keeps the humanoid from being registered twice.
        check(!state.spawned) { "Humanoid is already spawned." }
        handle.spawn(location)
        syncState()
        // syncState has already run at this point, so the entity id from the spawn is in state
        // before the manager and registry receive the humanoid.
        manager.register(this)
        HumanoidRuntimeRegistry.register(this)
        return this
    }

    override fun teleport(location: Location): Humanoid {
        check(state.spawned) { "Humanoid is not currently spawned." }
        handle.teleport(location)
        syncState()
        return this
    }

    override fun lookAt(location: Location): Humanoid {
        // Uses the location from the last sync rather than asking the handle; a null location is
        // treated as not spawned.
        val current = checkNotNull(state.location) { "Humanoid is not currently spawned." }
        // Targeting the humanoid's own position gives a zero vector, which lookAlong rejects.
        return lookAlong(location.toVector().subtract(current.toVector()))
    }

    override fun lookAlong(direction: Vector): Humanoid {
        check(state.spawned) { "Humanoid is not currently spawned." }
        require(direction.lengthSquared() > 0.0) { "Direction vector must not be zero." }

        val normalized = direction.clone().normalize()
        // Yaw comes from the horizontal direction: (0,0,1) gives atan2(-0,1) = 0 degrees and
        // (1,0,0) gives atan2(-1,0) = -90 degrees.
        val yaw = Math.toDegrees(atan2(-normalized.x, normalized.z)).toFloat()
        // Pitch is negated, so looking up is negative: (0,1,0) gives -atan2(1,0) = -90 degrees.
        val pitch = Math.toDegrees(
            -atan2(normalized.y, sqrt(normalized.x * normalized.x + normalized.z * normalized.z))
        ).toFloat()
        movementApplier.setRotation(yaw, pitch)
        syncState()
        return this
    }

    override fun remove(): Boolean {
        // Both unregistrations happen even when the handle then reports that nothing was removed;
        // in that case state is left as it was.
        manager.unregister(this)
        HumanoidRuntimeRegistry.unregister(this)
        val removed = handle.remove()
        if (removed) {
            syncState()
        }
        return removed
    }

    override fun tick() {
        (behaviors as? SimpleHumanoidBehaviorController)?.tick()
        // Behaviors and the navigator are ticked only when they are the simple implementations, so
        // other implementations are skipped. The animation runtime is always ticked, between those
        // two steps, and physics runs last.
        animationRuntime.tick()
        (navigator as? SimpleHumanoidNavigator)?.tick()
        handle.tickPhysics()
        syncState()
    }

    private fun syncState() {
        // Does nothing when the state is not the mutable implementation, so the handle is then
        // never copied.
        val mutableState = state as? MutableHumanoidState ?: return
        val previousEntityId = mutableState.entityId
        val nextEntityId = handle.entityId
        // Counts as spawned only when the handle reports both a world and a location.
        mutableState.spawned = handle.world != null && handle.location != null
        mutableState.location = handle.location?.clone()
        mutableState.velocity = handle.velocity.clone()
        mutableState.grounded = handle.isGrounded
        mutableState.entityId = nextEntityId
        // Any change of id, including the first id assigned on spawn, is passed to the registry
        // together with the old id.
        if (previousEntityId != nextEntityId) {
            HumanoidRuntimeRegistry.reindex(this, previousEntityId)
        }
    }
}
