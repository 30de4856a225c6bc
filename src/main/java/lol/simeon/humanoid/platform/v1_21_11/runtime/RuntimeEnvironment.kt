/*
 * Holds the process-wide humanoid runtime: a manager ticked every server tick, the dialog service
 * and its Paper bridge, and one event listener that feeds player lifecycle and entity-interaction
 * events into that bridge. ensureStarted must run first. It installs the dialog access adapter,
 * creates the bridge, starts a one-tick repeating timer and registers the listener, and on later
 * calls it restores whichever of these is missing. Each tick advances the manager and bridge and
 * prunes expired interaction debounce entries. Joins, respawns and world changes schedule a
 * delayed resync of every registered viewer-synced humanoid to that player.
 */
package lol.simeon.humanoid.platform.v1_21_11.runtime

import com.destroystokyo.paper.event.player.PlayerUseUnknownEntityEvent
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import lol.simeon.humanoid.core.manager.HumanoidManager
import lol.simeon.humanoid.core.manager.HumanoidRuntimeRegistry
import lol.simeon.humanoid.dialog.runtime.DialogCloseReason
import lol.simeon.humanoid.dialog.runtime.DialogRuntimeAccessAdapter
import lol.simeon.humanoid.dialog.runtime.DialogRuntimeService
import lol.simeon.humanoid.dialog.runtime.HumanoidDialogs
import lol.simeon.humanoid.platform.v1_21_11.dialog.PaperDialogRuntimeBridge
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.event.player.PlayerChangedWorldEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.event.player.PlayerRespawnEvent
import org.bukkit.event.player.PlayerTeleportEvent
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.plugin.Plugin
import org.bukkit.scheduler.BukkitTask

object RuntimeEnvironment {
    internal val manager: HumanoidManager = HumanoidManager()
    internal val dialogRuntimeService: DialogRuntimeService = DialogRuntimeService()
    /**
     * Created on the first start and kept across restarts, so the timer and listener always reuse
     * the same bridge.
     */
    internal var dialogBridge: PaperDialogRuntimeBridge? = null

    private var task: BukkitTask? = null
    private var listenerRegistered: Boolean = false
    private lateinit var ownerPlugin: Plugin
    /**
     * Copy-on-write, so the delayed sync task can iterate while other code registers or
     * unregisters humanoids.
     */
    private val viewerSyncedHumanoids: MutableSet<ViewerSyncedHumanoid> = CopyOnWriteArraySet()
    /**
     * Maps a player, entity and hand to the pseudo-tick until which repeated interactions are
     * ignored; the timer prunes expired entries every tick.
     */
    internal val interactionDebounceUntilTick: MutableMap<InteractionDebounceKey, Long> = ConcurrentHashMap()

    /**
     * All three must hold: a timer exists, it has not been cancelled, and the listener is
     * registered.
     */
    fun isStarted(): Boolean = task != null && task?.isCancelled == false && listenerRegistered

    fun ensureStarted(plugin: Plugin) {
        // Reassigned on every call, so delayed viewer syncs are scheduled under the most recent
        // plugin.
        ownerPlugin = plugin
        // Installed once: a second install would run every queued listener again.
        if (!HumanoidDialogs.isAvailable()) {
            HumanoidDialogs.install(DialogRuntimeAccessAdapter(dialogRuntimeService))
        }
        if (dialogBridge == null) {
            dialogBridge = PaperDialogRuntimeBridge(plugin, dialogRuntimeService)
        }
        // True when no timer exists or the existing one was cancelled; a running timer is kept as
        // is.
        if (task?.isCancelled != false) {
            // A cancelled timer means its plugin was disabled, which also unregistered the listener.
            listenerRegistered = false
            task = Bukkit.getScheduler().runTaskTimer(plugin, Runnable {
                manager.tickAll()
                dialogBridge?.tick()
                val nowTick = currentTick()
                // Drops expired locks: an entry set to 1002 at tick 1000 is removed once the tick
                // reaches 1002.
                interactionDebounceUntilTick.entries.removeIf { (_, untilTick) -> untilTick <= nowTick }
            }, 1L, 1L)
        }
        if (!listenerRegistered) {
            Bukkit.getPluginManager().registerEvents(object : Listener {
                @EventHandler
                fun onJoin(event: PlayerJoinEvent) {
                    scheduleViewerSync(event.player)
                }

                @EventHandler
                fun onRespawn(event: PlayerRespawnEvent) {
                    scheduleViewerSync(event.player)
                }

                @EventHandler
                fun onWorldChange(event: PlayerChangedWorldEvent) {
                    dialogBridge?.closeForPlayer(event.player, DialogCloseReason.PLAYER_LEFT)
                    scheduleViewerSync(event.player)
                }

                @EventHandler
                fun onTeleport(event: PlayerTeleportEvent) {
                    // Only cross-world teleports close the dialog; moves within one world leave it
                    // open.
                    if (event.from.world != event.to.world) {
                        dialogBridge?.closeForPlayer(event.player, DialogCloseReason.PLAYER_LEFT)
                    }
                }

                @EventHandler
                fun onQuit(event: PlayerQuitEvent) {
                    dialogBridge?.closeForPlayer(event.player, DialogCloseReason.PLAYER_LEFT)
                }

                @EventHandler
                fun onDeath(event: PlayerDeathEvent) {
                    dialogBridge?.closeForPlayer(event.player, DialogCloseReason.PLAYER_LEFT)
                }

                @EventHandler
                fun onHumanoidInteract(event: PlayerUseUnknownEntityEvent) {
                    // Only main-hand uses that are not attacks pass, so off-hand uses and attacks
                    // never reach the bridge.
                    if (event.hand != EquipmentSlot.HAND || event.isAttack) {
                        return
                    }
                    // Entity ids that are not registered humanoids are ignored.
                    val humanoid = HumanoidRuntimeRegistry.get(event.entityId) ?: return
                    val key = InteractionDebounceKey(event.player.uniqueId, event.entityId, event.hand)
                    val nowTick = currentTick()
                    val lockedUntil = interactionDebounceUntilTick[key]
                    if (lockedUntil != null && lockedUntil > nowTick) {
                        return
                    }
                    // Locks this pair for two ticks: locked at 1000, it drops an interaction at
                    // 1001 because 1002 > 1001, and lets one through at 1002.
                    interactionDebounceUntilTick[key] = nowTick + 2L
                    dialogBridge?.interact(event.player, humanoid)
                }
            }, plugin)
            // Set after registration, so later calls register no second listener while the timer
            // runs.
            listenerRegistered = true
        }
    }

    fun registerViewerSyncedHumanoid(humanoid: ViewerSyncedHumanoid) {
        viewerSyncedHumanoids.add(humanoid)
    }

    fun unregisterViewerSyncedHumanoid(humanoid: ViewerSyncedHumanoid) {
        viewerSyncedHumanoids.remove(humanoid)
    }

    internal fun scheduleViewerSync(viewer: Player) {
        // Before the first ensureStarted there is no plugin to schedule under, so the sync is
        // skipped.
        if (!::ownerPlugin.isInitialized) {
            return
        }
        // Deferred by two ticks; the humanoid set is read when the task runs, not when it is
        // scheduled.
        Bukkit.getScheduler().runTaskLater(ownerPlugin, Runnable {
            viewerSyncedHumanoids.forEach { humanoid -> humanoid.syncToViewer(viewer) }
        }, 2L)
    }

    // Approximates server ticks from wall-clock time (50 ms per tick).
    internal fun currentTick(): Long = System.currentTimeMillis() / 50L

    /**
     * Data-class equality over all three fields gives each player, entity and hand combination its
     * own debounce entry.
     */
    internal data class InteractionDebounceKey(
        val playerUuid: UUID,
        val entityId: Int,
        val hand: EquipmentSlot
    )
}
