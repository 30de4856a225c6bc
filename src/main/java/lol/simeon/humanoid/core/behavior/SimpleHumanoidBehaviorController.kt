/*
 * Turns a humanoid's primary behavior into navigator and animation calls, and keeps a separate
 * dialog slot beside it. start and resume apply a behavior with force, while repeated tick calls
 * re-apply it without force so it reacts to navigation progress, such as finishing a move or
 * advancing a patrol. Patrol indices, the miner swing loop and a single suspended snapshot are
 * shared state that start, stop, suspend and resume reset or restore.
 */
package lol.simeon.humanoid.core.behavior

import java.util.concurrent.atomic.AtomicLong

import lol.simeon.humanoid.api.Humanoid
import lol.simeon.humanoid.api.animation.HumanoidAnimation
import lol.simeon.humanoid.api.behavior.BehaviorSuspendToken
import lol.simeon.humanoid.api.behavior.DialogBehavior
import lol.simeon.humanoid.api.behavior.HumanoidBehavior
import lol.simeon.humanoid.api.behavior.HumanoidBehaviorController
import lol.simeon.humanoid.api.behavior.IdleBehavior
import lol.simeon.humanoid.api.behavior.LookAtNearestPlayerBehavior
import lol.simeon.humanoid.api.behavior.MinerBehavior
import lol.simeon.humanoid.api.behavior.MoveToBehavior
import lol.simeon.humanoid.api.behavior.PatrolBehavior
import lol.simeon.humanoid.api.behavior.FollowBehavior
import lol.simeon.humanoid.api.navigation.NavigationStatus

import org.bukkit.Bukkit

internal class SimpleHumanoidBehaviorController(
    private val humanoidProvider: () -> Humanoid,
) : HumanoidBehaviorController {
    /**
     * Numbers suspend tokens, so the first is behavior-1 and the next behavior-2.
     */
    private val tokenCounter = AtomicLong(0)
    private var activePrimary: HumanoidBehavior? = null
    private var dialogBehavior: DialogBehavior? = null
    /**
     * Index of the next patrol point to send, reset to 0 when a behavior is started or stopped.
     */
    private var patrolIndex: Int = 0
    // The patrol point last sent to the navigator; patrolIndex is already the one after it.
    private var patrolTarget: Int = 0
    /**
     * Holds at most one suspended behavior, so a second suspend replaces it, and stop clears it so
     * that the old token no longer resumes.
     */
    private var suspended: SuspendedState? = null

    override fun start(behavior: HumanoidBehavior) {
        // Dialog runs beside the primary behavior, so it is attached without replacing or stopping
        // it.
        if (behavior is DialogBehavior) {
            attachDialog(behavior)
            return
        }
        val bot = humanoidProvider()
        // Without this the swing loop would keep running after switching away, and a switch from
        // miner to miner keeps it because applyBehavior calls startLoop again under the same key.
        if (activePrimary is MinerBehavior && behavior !is MinerBehavior) {
            bot.animations.stopLoop(MINER_LOOP_KEY)
        }
        activePrimary = behavior
        patrolIndex = 0
        applyBehavior(behavior, force = true)
    }

    override fun stop(): Boolean {
        val hadBehavior = activePrimary != null || dialogBehavior != null
        val bot = humanoidProvider()
        if (activePrimary is MinerBehavior) {
            bot.animations.stopLoop(MINER_LOOP_KEY)
        }
        activePrimary = null
        dialogBehavior = null
        patrolIndex = 0
        suspended = null
        bot.navigator.stop()
        return hadBehavior
    }

    override fun activePrimary(): HumanoidBehavior? = activePrimary

    override fun activeDialog(): DialogBehavior? = dialogBehavior

    override fun attachDialog(behavior: DialogBehavior) {
        dialogBehavior = behavior
    }

    override fun clearDialog(): Boolean {
        val hadDialog = dialogBehavior != null
        dialogBehavior = null
        return hadDialog
    }

    override fun suspend(): BehaviorSuspendToken? {
        // With no primary behavior nothing is suspended, and the dialog slot is left untouched
        // either way.
        val behavior = activePrimary ?: return null
        // Wall-clock time converted to server ticks (50 ms each).
        val token = BehaviorSuspendToken(
            behaviorId = "behavior-${tokenCounter.incrementAndGet()}",
            suspendedAtTick = System.currentTimeMillis() / 50L,
        )
        if (behavior is MinerBehavior) {
            humanoidProvider().animations.stopLoop(MINER_LOOP_KEY)
        }
        // A patrol stopped on its way resumes toward the point it was walking to.
        val resumeIndex = if (behavior is PatrolBehavior && humanoidProvider().navigator.isNavigating()) patrolTarget else patrolIndex
        humanoidProvider().navigator.stop()
        suspended = SuspendedState(token = token, behavior = behavior, patrolIndex = resumeIndex)
        activePrimary = null
        return token
    }

    override fun resume(token: BehaviorSuspendToken): Boolean {
        // The token must equal the one from the latest suspend, and a match is consumed, so each
        // token resumes at most once.
        val state = suspended ?: return false
        if (state.token != token) return false
        suspended = null
        activePrimary = state.behavior
        patrolIndex = state.patrolIndex
        // Forced application re-issues the navigation or animation that suspend tore down.
        applyBehavior(state.behavior, force = true)
        return true
    }

    /**
     * Runs without force so behaviors react to progress instead of restarting their goal, and it
     * does nothing while stopped or suspended.
     */
    fun tick() {
        val behavior = activePrimary ?: return
        applyBehavior(behavior, force = false)
    }

    private fun applyBehavior(behavior: HumanoidBehavior, force: Boolean) {
        val bot = humanoidProvider()
        when (behavior) {
            IdleBehavior -> {
                if (force) {
                    bot.navigator.stop()
                }
            }

            is MoveToBehavior -> {
                // When toBukkitLocation yields null the behavior does nothing this call, and a
                // later tick tries again.
                val location = behavior.location.toBukkitLocation { name -> Bukkit.getWorld(name) } ?: return
                if (force) {
                    bot.navigator.moveTo(location)
                } else {
                    when (bot.navigator.currentTask()?.status) {
                        // A finished move hands over to IdleBehavior so later ticks stop polling,
                        // though the navigator is not stopped here.
                        NavigationStatus.SUCCEEDED -> activePrimary = IdleBehavior
                        else -> Unit
                    }
                }
            }

            is FollowBehavior -> {
                // The goal is only re-sent once navigation has ended, and its lambda reads the
                // target entity's current location, giving null when that entity is not found.
                if (force || !bot.navigator.isNavigating()) {
                    bot.navigator.navigateTo(
                        behavior.asGoal {
                            Bukkit.getEntity(behavior.targetUuid)?.location
                        },
                    )
                }
            }

            is MinerBehavior -> {
                if (force) {
                    bot.navigator.stop()
                    bot.animations.startLoop(
                        MINER_LOOP_KEY,
                        HumanoidAnimation.SwingMainHand,
                        behavior.intervalTicks.coerceAtLeast(1),
                    )
                }
            }

            is LookAtNearestPlayerBehavior -> {
                // Runs on every tick, so navigation is halted each time and the closest player is
                // picked again.
                bot.navigator.stop()
                val location = bot.state.location ?: return
                val target = location.world?.players
                    ?.filter { it.location.distanceSquared(location) <= behavior.range * behavior.range }
                    ?.minByOrNull { it.location.distanceSquared(location) }
                if (target != null) {
                    bot.lookAt(target.eyeLocation)
                }
            }

            is PatrolBehavior -> {
                // With no points there is nothing to index, so the behavior idles.
                if (behavior.points.isEmpty()) return
                // A leg that ended in any way, arrived, failed or cancelled, sends the next point.
                val legTask = bot.navigator.currentTask()
                if (force || legTask == null || legTask.status != NavigationStatus.RUNNING) {
                    // For points A, B and C, force sends A and leaves the index at 1, each ended
                    // leg sends the next point, and after C the index wraps to 0 with loop or
                    // stays at 2, which resends C after every later ended leg. The coerceIn keeps
                    // a leftover index inside a shorter list.
                    val point = behavior.points[patrolIndex.coerceIn(0, behavior.points.lastIndex)]
                    val target = point.toBukkitLocation { name -> Bukkit.getWorld(name) }
                    // An unresolved point does not advance the index, so the same point is tried
                    // on the next tick.
                    if (target != null) {
                        bot.navigator.moveTo(target)
                        patrolTarget = patrolIndex.coerceIn(0, behavior.points.lastIndex)
                        if (patrolIndex < behavior.points.lastIndex) {
                            patrolIndex += 1
                        } else if (behavior.loop) {
                            patrolIndex = 0
                        }
                    }
                }
            }

            is DialogBehavior -> Unit
        }
    }

    private data class SuspendedState(
        val token: BehaviorSuspendToken,
        val behavior: HumanoidBehavior,
        val patrolIndex: Int,
    )

    companion object {
        /**
         * Shared key so that start, stop and suspend can end the loop that applyBehavior begins.
         */
        private const val MINER_LOOP_KEY: String = "behavior-miner"
    }
}
