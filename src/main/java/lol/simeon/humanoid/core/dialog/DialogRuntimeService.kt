/*
 * Tracks at most one dialog session per spawned humanoid entity id, plus cooldowns per humanoid
 * and player, measured in ticks taken from wall-clock milliseconds divided by 50. tryStartDialog
 * rejects busy, duplicate or cooling-down requests. Otherwise it suspends the humanoid's
 * behaviors, stores a session and returns the first text to show. selectOption runs an option's
 * action, then moves to the next node or ends the dialog. endDialog restores the saved look
 * direction and suspended behavior and starts the cooldown, while tick ends sessions that have
 * timed out and drops cooldowns that have elapsed.
 */
package lol.simeon.humanoid.core.dialog

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

import lol.simeon.humanoid.api.Humanoid
import lol.simeon.humanoid.api.behavior.DialogBehavior
import lol.simeon.humanoid.api.dialog.ConversationDialog
import lol.simeon.humanoid.api.dialog.DialogOption
import lol.simeon.humanoid.api.dialog.OnRange
import lol.simeon.humanoid.api.dialog.RandomLineDialog
import lol.simeon.humanoid.dialog.runtime.TimedOutDialogSession

import org.bukkit.entity.Player

/**
 * Manages active dialog sessions, runtime-only cooldowns, and safe suspension/resume of other behaviors.
 */
class DialogRuntimeService(
    private val currentTick: () -> Long = { System.currentTimeMillis() / 50L },
) {
    // Holds one session per entity id, which is why a second player gets Busy instead of starting
    // a parallel dialog.
    private val sessionsByHumanoidEntityId = ConcurrentHashMap<Int, ActiveDialogSession>()
    // The value is the tick at which the cooldown ends; elapsed entries stay until tick removes
    // them and are ignored when starting.
    private val cooldowns = ConcurrentHashMap<Pair<Int, UUID>, Long>()

    val actionRegistry = DialogActionRegistry()

    fun tryStartDialog(humanoid: Humanoid, player: Player, behavior: DialogBehavior): StartDialogResult {
        // An unspawned humanoid has no entity id, so it can never hold a session or a cooldown.
        val entityId = humanoid.state.entityId ?: return StartDialogResult.Denied("Humanoid is not spawned.")
        val existing = sessionsByHumanoidEntityId[entityId]
        if (existing != null) {
            return if (existing.playerUuid != player.uniqueId) {
                // The busy message is passed on only when the busy policy is enabled; otherwise
                // Busy carries null.
                StartDialogResult.Busy(behavior.busyPolicy.takeIf { it.enabled }?.message)
            } else {
                StartDialogResult.Denied("Dialog is already active for this player.")
            }
        }

        val cooldownKey = entityId to player.uniqueId
        val now = currentTick()
        val cooldownUntil = cooldowns[cooldownKey]
        // The comparison is strict, so a dialog may start on the exact tick the cooldown ends;
        // with cooldownUntil 1020 and now 1000 the result is CooldownRemaining(20).
        if (cooldownUntil != null && cooldownUntil > now) {
            return StartDialogResult.CooldownRemaining(cooldownUntil - now)
        }

        // Converted at 20 ticks per second below: the default 15 seconds gives timeoutAtTick = now
        // + 300.
        val timeoutSeconds = when (val trigger = behavior.trigger) {
            is OnRange -> trigger.dialogTimeoutSeconds
            else -> 15
        }

        // The suspended behavior is stored in the session so endDialog can resume exactly it
        // later.
        val suspendedBehavior = humanoid.behaviors.suspend()
        val conversationDialog = behavior.dialog as? ConversationDialog
        val session = ActiveDialogSession(
            humanoidEntityId = entityId,
            playerUuid = player.uniqueId,
            trigger = behavior.trigger,
            startedAtTick = now,
            timeoutAtTick = now + timeoutSeconds * 20L,
            suspendedBehavior = suspendedBehavior,
            resumeLookDirection = humanoid.state.location?.direction?.clone(),
            activeNodeId = conversationDialog?.startNodeId,
        )
        sessionsByHumanoidEntityId[entityId] = session

        val startEffect = DialogStartEffect(
            faceHumanoidToPlayer = true,
            facePlayerToHumanoid = (behavior.trigger as? OnRange)?.facePlayerToNpc == true,
            resumeLookDirection = session.resumeLookDirection?.clone(),
        )

        // Seeding Random with the current tick makes two starts in the same tick pick the same
        // line; random throws NoSuchElementException on an empty lines list.
        return when (val dialog = behavior.dialog) {
            is RandomLineDialog -> StartDialogResult.Started(
                DialogPresentation.randomLine(
                    text = dialog.lines.random(Random(now)).text,
                    session = session,
                    startEffect = startEffect,
                ),
            )

            is ConversationDialog -> {
                // getValue throws NoSuchElementException when startNodeId is not a key of nodes.
                val node = dialog.nodes.getValue(dialog.startNodeId)
                StartDialogResult.Started(
                    DialogPresentation.conversation(
                        text = node.text,
                        options = node.options,
                        session = session,
                        startEffect = startEffect,
                    ),
                )
            }
        }
    }

    fun selectOption(
        humanoid: Humanoid,
        player: Player,
        behavior: DialogBehavior,
        option: DialogOption,
    ): DialogPresentation? {
        val entityId = humanoid.state.entityId ?: return null
        val session = sessionsByHumanoidEntityId[entityId] ?: return null
        if (session.playerUuid != player.uniqueId) return null

        // The action runs before the close decision, so it also fires for options that end the
        // dialog.
        option.actionId?.let { actionRegistry.invoke(it, humanoid, player) }

        val conversation = behavior.dialog as? ConversationDialog
        // The dialog ends when the option closes it, when the dialog is not a conversation, or
        // when there is no next node.
        if (option.closesDialog || conversation == null || option.nextNodeId == null) {
            endDialog(humanoid, player.uniqueId, behavior)
            return null
        }

        // An unknown next node id also ends the dialog, so no session is left pointing at a
        // missing node.
        val nextNode = conversation.nodes[option.nextNodeId] ?: run {
            endDialog(humanoid, player.uniqueId, behavior)
            return null
        }

        session.activeNodeId = option.nextNodeId
        // Both facing flags are false because turning toward each other happens only when the
        // dialog starts.
        return DialogPresentation.conversation(
            text = nextNode.text,
            options = nextNode.options,
            session = session,
            startEffect = DialogStartEffect(
                faceHumanoidToPlayer = false,
                facePlayerToHumanoid = false,
                resumeLookDirection = session.resumeLookDirection?.clone(),
            ),
        )
    }

    // A session whose humanoid lookup returns null is skipped and stays stored, so the next tick
    // checks it again; only sessions actually ended are returned.
    fun tick(humanoidLookup: (Int) -> Humanoid?): List<TimedOutDialogSession> {
        val now = currentTick()
        val expired = sessionsByHumanoidEntityId.values
            .filter { it.timeoutAtTick <= now }
            .mapNotNull { session ->
                val humanoid = humanoidLookup(session.humanoidEntityId) ?: return@mapNotNull null
                // With behavior null, the cooldown length comes from the trigger saved in the
                // session.
                endDialog(humanoid, session.playerUuid, behavior = null)
                TimedOutDialogSession(session.humanoidEntityId, session.playerUuid)
            }

        cooldowns.entries.removeIf { it.value <= now }
        return expired
    }

    fun endDialog(humanoid: Humanoid, playerUuid: UUID, behavior: DialogBehavior?) {
        val entityId = humanoid.state.entityId ?: return
        // Removing and then re-inserting for another player's session leaves that session
        // untouched and skips all cleanup.
        val session = sessionsByHumanoidEntityId.remove(entityId) ?: return
        if (session.playerUuid != playerUuid) {
            sessionsByHumanoidEntityId[entityId] = session
            return
        }

        session.resumeLookDirection?.let(humanoid::lookAlong)
        session.suspendedBehavior?.let(humanoid.behaviors::resume)

        // A passed behavior's trigger takes precedence over the stored one; triggers other than
        // OnRange give 1 second, which is 20 ticks.
        val cooldownSeconds = when (val trigger = behavior?.trigger ?: session.trigger) {
            is OnRange -> trigger.cooldownSeconds
            else -> 1
        }
        cooldowns[entityId to playerUuid] = currentTick() + cooldownSeconds * 20L
    }

    fun debugSnapshot(humanoid: Humanoid, queryingPlayerUuid: UUID?): DialogDebugSnapshot {
        val entityId = humanoid.state.entityId
        val now = currentTick()
        val session = entityId?.let(sessionsByHumanoidEntityId::get)
        val cooldown = if (entityId != null && queryingPlayerUuid != null) {
            // This is negative for a cooldown that has elapsed but not yet been removed; it is
            // clamped to zero below.
            cooldowns[entityId to queryingPlayerUuid]?.minus(now) ?: 0L
        } else {
            0L
        }
        return DialogDebugSnapshot(
            isInDialog = session != null,
            activePlayerUuid = session?.playerUuid,
            activeNodeId = session?.activeNodeId,
            remainingTimeoutTicks = ((session?.timeoutAtTick ?: now) - now).coerceAtLeast(0L),
            remainingCooldownTicks = cooldown.coerceAtLeast(0L),
            suspendedBehavior = session?.suspendedBehavior,
        )
    }
}
