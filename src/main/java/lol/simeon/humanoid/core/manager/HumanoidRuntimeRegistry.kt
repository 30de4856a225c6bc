/*
 * Indexes humanoids by the entity id in their state. Reindex clears every old mapping for the
 * humanoid before adding its current id, so callers can re-run it after the id changes.
 */
package lol.simeon.humanoid.core.manager

import java.util.concurrent.ConcurrentHashMap

import lol.simeon.humanoid.api.Humanoid

object HumanoidRuntimeRegistry {
    private val byEntityId = ConcurrentHashMap<Int, Humanoid>()

    fun register(humanoid: Humanoid) {
        reindex(humanoid, previousEntityId = null)
    }

    fun unregister(humanoid: Humanoid) {
        // The two-argument remove drops the key only while it still maps to this humanoid.
        humanoid.state.entityId?.let { byEntityId.remove(it, humanoid) }
        // Catches entries left under ids the state no longer reports.
        byEntityId.entries.removeIf { (_, registered) -> registered === humanoid }
    }

    fun reindex(humanoid: Humanoid, previousEntityId: Int?) {
        previousEntityId?.let { byEntityId.remove(it, humanoid) }
        // Drop any stale mapping still pointing at this humanoid under another id
        byEntityId.entries.removeIf { (_, registered) -> registered === humanoid }
        // A null id leaves the humanoid unindexed.
        humanoid.state.entityId?.let { byEntityId[it] = humanoid }
    }

    fun get(entityId: Int): Humanoid? = byEntityId[entityId]

    /**
     * A live view of the map's values, not a copy.
     */
    val all: Collection<Humanoid>
        get() = byEntityId.values

    fun debugEntries(): Map<Int, Humanoid> = byEntityId.toMap()
}
