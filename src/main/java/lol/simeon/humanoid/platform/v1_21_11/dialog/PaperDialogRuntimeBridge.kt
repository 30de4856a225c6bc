/*
 * Bridges the dialog runtime service to Paper's native dialog screens. A per-tick pass closes
 * timed-out and out-of-range sessions and starts range-triggered dialogs for nearby players, while
 * interact starts them on demand. Both start paths apply the facing effects and then render the
 * returned presentation as a Paper Dialog. That dialog's buttons call back into the runtime
 * service and either show the next presentation or close the screen. Click handlers look the
 * humanoid up again by entity id when clicked, falling back to the behavior captured at build
 * time. A cooldown map keyed by humanoid entity id and player UUID throttles range starts to one
 * attempt per 10 ticks per pair.
 */
package lol.simeon.humanoid.platform.v1_21_11.dialog

import io.papermc.paper.dialog.Dialog
import io.papermc.paper.entity.LookAnchor
import io.papermc.paper.registry.data.dialog.ActionButton
import io.papermc.paper.registry.data.dialog.DialogBase
import io.papermc.paper.registry.data.dialog.action.DialogAction
import io.papermc.paper.registry.data.dialog.body.DialogBody
import io.papermc.paper.registry.data.dialog.type.DialogType

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt
import kotlin.math.tan

import lol.simeon.humanoid.api.Humanoid
import lol.simeon.humanoid.api.behavior.DialogBehavior
import lol.simeon.humanoid.api.dialog.OnRange
import lol.simeon.humanoid.api.dialog.RangeExitPolicy
import lol.simeon.humanoid.core.manager.HumanoidRuntimeRegistry
import lol.simeon.humanoid.dialog.runtime.DialogCloseReason
import lol.simeon.humanoid.dialog.runtime.DialogPresentation
import lol.simeon.humanoid.dialog.runtime.DialogPresentedOption
import lol.simeon.humanoid.dialog.runtime.DialogRuntimeService
import lol.simeon.humanoid.dialog.runtime.StartDialogResult

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.event.ClickCallback

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.entity.Player
import org.bukkit.plugin.Plugin
import org.bukkit.util.Vector

class PaperDialogRuntimeBridge(
    private val plugin: Plugin,
    private val runtimeService: DialogRuntimeService
) {
    /**
     * Maps a (humanoid entity id, player UUID) pair to the approximate tick before which no range
     * start is tried. Entries are written during the scan and purged in tick once expired, so only
     * pairs attempted within roughly the last 10 ticks stay in the map.
     */
    private val rangeScanCooldownUntilTick = ConcurrentHashMap<Pair<Int, UUID>, Long>()

    fun tick() {
        // The service ticks first and returns the sessions that timed out. Their players' screens
        // are closed here so the client matches the ended session; offline players are skipped.
        val timedOutSessions = runtimeService.tick(HumanoidRuntimeRegistry::get)
        timedOutSessions.forEach { session ->
            val player = Bukkit.getPlayer(session.playerUuid) ?: return@forEach
            player.closeDialog()
        }

        val now = currentTick()
        // Purging expired entries before the scan keeps pairs that left range from piling up. An
        // entry whose value equals now counts as expired, matching the `> now` test below.
        rangeScanCooldownUntilTick.entries.removeIf { it.value <= now }

        // Range-exit pass. Only sessions started by an OnRange trigger whose exit policy isn't
        // IGNORE are checked, and a session whose player is offline or whose humanoid is missing
        // or unplaced is left running.
        runtimeService.activeSessions().forEach { session ->
            val trigger = session.trigger as? OnRange ?: return@forEach
            if (trigger.rangeExitPolicy == RangeExitPolicy.IGNORE) {
                return@forEach
            }
            val player = Bukkit.getPlayer(session.playerUuid) ?: return@forEach
            val humanoid = HumanoidRuntimeRegistry.get(session.humanoidEntityId) ?: return@forEach
            val location = humanoid.state.location ?: return@forEach
            // The world check runs first because Bukkit's distanceSquared throws across worlds.
            // Squared distance avoids a root: with range 5 the limit is 25, so a player 5.1 blocks
            // away (26.01) ends the session.
            if (player.world != location.world || player.location.distanceSquared(location) > trigger.range * trigger.range) {
                // The behavior passed is whatever the humanoid has active now, which may be null.
                runtimeService.endDialog(humanoid, player.uniqueId, humanoid.behaviors.activeDialog(), DialogCloseReason.RANGE_EXIT)
                player.closeDialog()
            }
        }

        // Range-start pass: every online player is tested against every spawned humanoid, so the
        // cost grows with players times humanoids.
        Bukkit.getOnlinePlayers().forEach { player ->
            // Humanoids are packet-only and never in the world's entity list, so the spawned ones
            // come from the runtime registry.
            HumanoidRuntimeRegistry.all.forEach { humanoid ->
                val entityId = humanoid.state.entityId ?: return@forEach
                val behavior = humanoid.behaviors.activeDialog() ?: return@forEach
                val trigger = behavior.trigger as? OnRange ?: return@forEach
                val location = humanoid.state.location ?: return@forEach
                if (location.world != player.world || player.location.distanceSquared(location) > trigger.range * trigger.range) {
                    return@forEach
                }
                // Sight is tested to the humanoid's eye height rather than its feet, so a low
                // obstacle hiding only the feet doesn't block the start.
                if (trigger.requireLineOfSight && !player.hasLineOfSight(location.clone().add(0.0, STANDING_EYE_HEIGHT, 0.0))) {
                    return@forEach
                }

                // Throttle range-triggered start attempts per humanoid/player pair.
                val key = entityId to player.uniqueId
                // A missing key means no cooldown, since Long.MIN_VALUE is never greater than now.
                val cooldownUntil = rangeScanCooldownUntilTick[key] ?: Long.MIN_VALUE
                if (cooldownUntil > now) {
                    return@forEach
                }
                // The cooldown is set before tryStartDialog, so busy or denied attempts also wait
                // 10 ticks (about half a second). A Busy message therefore repeats at most about
                // twice a second per pair.
                rangeScanCooldownUntilTick[key] = now + 10L

                // For range starts, cooldown and denial stay silent, unlike interact, so a player
                // walking past isn't flooded with messages.
                when (val result = runtimeService.tryStartDialog(humanoid, player, behavior)) {
                    is StartDialogResult.Started -> {
                        applyStartEffect(player, humanoid, result.presentation)
                        showPresentation(player, result.presentation, behavior)
                    }
                    is StartDialogResult.Busy -> result.message?.let(player::sendPlainMessage)
                    is StartDialogResult.CooldownRemaining,
                    is StartDialogResult.Denied -> {
                    }
                }
            }
        }
    }

    /**
     * Explicit start path with the same start-and-show flow but no range, sight or scan-cooldown
     * checks; every result that isn't a start is reported to the player.
     */
    fun interact(player: Player, humanoid: Humanoid) {
        val behavior = humanoid.behaviors.activeDialog() ?: return
        when (val result = runtimeService.tryStartDialog(humanoid, player, behavior)) {
            is StartDialogResult.Started -> {
                applyStartEffect(player, humanoid, result.presentation)
                showPresentation(player, result.presentation, behavior)
            }
            is StartDialogResult.Busy -> result.message?.let(player::sendPlainMessage)
            is StartDialogResult.CooldownRemaining -> {
                // Integer division truncates: 39 remaining ticks shows "1s", and anything under 20
                // ticks shows "0s".
                player.sendPlainMessage("Please wait ${result.remainingTicks / 20L}s before talking again.")
            }
            is StartDialogResult.Denied -> player.sendPlainMessage(result.reason)
        }
    }

    fun closeForPlayer(player: Player, reason: DialogCloseReason) {
        // The service ends all of this player's sessions first, then the client screen is closed.
        runtimeService.closeDialogsForPlayer(player.uniqueId, HumanoidRuntimeRegistry::get, reason)
        player.closeDialog()
    }

    /**
     * Turns the player toward the humanoid and/or the humanoid toward the player, as the
     * start-effect flags ask. With no facing policy, eye-level facing is the default; otherwise
     * the feet location is the target.
     */
    private fun applyStartEffect(player: Player, humanoid: Humanoid, presentation: DialogPresentation) {
        val location = humanoid.state.location ?: return
        val behavior = humanoid.behaviors.activeDialog()
        val facingPolicy = behavior?.facingPolicy
        val humanoidEyeTarget = if (facingPolicy == null || facingPolicy.useEyeLevelFacing) {
            location.clone().add(0.0, STANDING_EYE_HEIGHT, 0.0)
        } else {
            location.clone()
        }
        if (presentation.startEffect.facePlayerToHumanoid) {
            player.lookAt(humanoidEyeTarget, LookAnchor.EYES)
        }
        if (presentation.startEffect.faceHumanoidToPlayer) {
            val source = if (facingPolicy == null || facingPolicy.useEyeLevelFacing) {
                location.clone().add(0.0, STANDING_EYE_HEIGHT, 0.0)
            } else {
                location.clone()
            }
            // The humanoid aims from its own eye or feet point at the player's eyes, and the pitch
            // is clamped only when the policy gives a limit.
            humanoid.lookAlong(directionTowards(source, player.eyeLocation, facingPolicy?.humanoidPitchClampDegrees))
        }
    }

    private fun showPresentation(player: Player, presentation: DialogPresentation, behavior: DialogBehavior) {
        // The feedback message is sent before the close check, so a feedback that closes the
        // dialog still reaches the player.
        presentation.feedback?.message?.let(player::sendPlainMessage)
        if (presentation.feedback?.closeDialog == true) {
            player.closeDialog()
            return
        }

        player.showDialog(buildDialog(player, presentation, behavior))
    }

    private fun buildDialog(player: Player, presentation: DialogPresentation, behavior: DialogBehavior): Dialog {
        val dialogType: DialogType
        // A random-line presentation gets a single Okay notice that ends the session as COMPLETED.
        // The no-options Okay below ends it without passing a reason.
        if (presentation.randomLine) {
            dialogType = DialogType.notice(
                clickableActionButton("Okay", width = presentation.optionLayout.buttonWidth) {
                    val currentHumanoid = HumanoidRuntimeRegistry.get(presentation.session.humanoidEntityId) ?: return@clickableActionButton
                    val currentBehavior = currentHumanoid.behaviors.activeDialog() ?: behavior
                    runtimeService.endDialog(currentHumanoid, player.uniqueId, currentBehavior, DialogCloseReason.COMPLETED)
                    player.closeDialog()
                }
            )
        } else {
            val renderedButtons = buildConversationButtons(player, presentation, behavior)
            val exitAction = buildExitAction(player, presentation, behavior, renderedButtons)
            val actions = renderedButtons.map { it.button }
            // With no options, the explicit close button, if the policy yields one, replaces the
            // default Okay so only one button appears.
            dialogType = if (actions.isEmpty()) {
                DialogType.notice(
                    exitAction ?: clickableActionButton("Okay", width = presentation.optionLayout.buttonWidth) {
                        val currentHumanoid = HumanoidRuntimeRegistry.get(presentation.session.humanoidEntityId) ?: return@clickableActionButton
                        val currentBehavior = currentHumanoid.behaviors.activeDialog() ?: behavior
                        runtimeService.endDialog(currentHumanoid, player.uniqueId, currentBehavior)
                        player.closeDialog()
                    }
                )
            } else {
                // The exit button is passed separately from the option buttons; null leaves the
                // screen without one.
                DialogType.multiAction(
                    actions,
                    exitAction,
                    presentation.optionLayout.columns
                )
            }
        }

        // AfterAction CLOSE shuts the screen on every click. Any next step is shown by a fresh
        // showDialog from the click handler.
        return Dialog.create { factory ->
            factory.empty()
                .base(
                    DialogBase.builder(Component.text(humanoidTitle(presentation)))
                        .canCloseWithEscape(behavior.closePolicy.canCloseWithEscape)
                        .afterAction(DialogBase.DialogAfterAction.CLOSE)
                        .body(listOf(DialogBody.plainMessage(Component.text(presentation.text))))
                        .build()
                )
                .type(dialogType)
        }
    }

    private fun buildConversationButtons(
        player: Player,
        presentation: DialogPresentation,
        behavior: DialogBehavior
    ): List<RenderedActionButton> {
        // Yields one rendered button per presented option, keeping the option beside it so
        // duplicate-close detection can inspect it.
        return presentation.options.map { presented ->
            if (!presented.enabled) {
                // A disabled option renders as an inert button whose tooltip is the disabled
                // reason, falling back to the normal tooltip.
                RenderedActionButton(
                    button = inertActionButton(
                        label = presented.option.text,
                        tooltip = presented.disabledReason ?: presented.tooltip,
                        width = presented.width
                    ),
                    presentedOption = presented
                )
            } else {
                RenderedActionButton(
                    button = clickableActionButton(
                        label = presented.option.text,
                        tooltip = presented.tooltip,
                        width = presented.width
                    ) {
                        val currentHumanoid = HumanoidRuntimeRegistry.get(presentation.session.humanoidEntityId) ?: return@clickableActionButton
                        val currentBehavior = currentHumanoid.behaviors.activeDialog() ?: behavior
                        // selectOption returns the next presentation, or null when the
                        // conversation is over, in which case the screen is just closed.
                        val next = runtimeService.selectOption(currentHumanoid, player, currentBehavior, presented.option)
                        if (next == null) {
                            player.closeDialog()
                        } else {
                            showPresentation(player, next, currentBehavior)
                        }
                    },
                    presentedOption = presented
                )
            }
        }
    }

    private fun buildExitAction(
        player: Player,
        presentation: DialogPresentation,
        behavior: DialogBehavior,
        renderedButtons: List<RenderedActionButton>
    ): ActionButton? {
        // The close button is left out when the policy disables it, or when deduplication is on
        // and an option already closes the dialog with the same text.
        if (!behavior.closePolicy.includeExplicitCloseOption) {
            return null
        }
        if (behavior.closePolicy.deduplicateExplicitCloseOption && hasDuplicateCloseOption(behavior, renderedButtons)) {
            return null
        }
        return clickableActionButton(
            label = behavior.closePolicy.closeOptionText,
            width = presentation.optionLayout.buttonWidth
        ) {
            val currentHumanoid = HumanoidRuntimeRegistry.get(presentation.session.humanoidEntityId) ?: return@clickableActionButton
            val currentBehavior = currentHumanoid.behaviors.activeDialog() ?: behavior
            runtimeService.endDialog(currentHumanoid, player.uniqueId, currentBehavior, DialogCloseReason.DISMISSED)
            player.closeDialog()
        }
    }

    private fun hasDuplicateCloseOption(
        behavior: DialogBehavior,
        buttons: List<RenderedActionButton>
    ): Boolean {
        // The match ignores case and surrounding whitespace: close text " Goodbye" matches an
        // option "goodbye " only if that option also has closesDialog set.
        val closeText = behavior.closePolicy.closeOptionText.trim().lowercase()
        return buttons.any { renderedButton ->
            val option = renderedButton.presentedOption.option
            option.closesDialog && option.text.trim().lowercase() == closeText
        }
    }

    private fun clickableActionButton(
        label: String,
        tooltip: String? = null,
        width: Int,
        onClick: () -> Unit
    ): ActionButton {
        // Width is clamped to 1..1024, so 0 becomes 1 and 2000 becomes 1024. The callback is
        // limited to one use, so a second click on the same button runs nothing. Clicks from an
        // audience that isn't a Player are ignored.
        return ActionButton.create(
            Component.text(label),
            tooltip?.let { Component.text(it) },
            width.coerceIn(1, 1024),
            DialogAction.customClick(
                { _, audience ->
                    val player = audience as? Player
                    if (player != null) {
                        onClick()
                    }
                },
                ClickCallback.Options.builder().uses(1).lifetime(ClickCallback.DEFAULT_LIFETIME).build()
            )
        )
    }

    private fun inertActionButton(
        label: String,
        tooltip: String? = null,
        width: Int
    ): ActionButton {
        // With a null action the button is drawn but clicking it triggers nothing.
        return ActionButton.create(
            Component.text(label),
            tooltip?.let { Component.text(it) },
            width.coerceIn(1, 1024),
            null
        )
    }

    private fun humanoidTitle(presentation: DialogPresentation): String {
        val entityId = presentation.session.humanoidEntityId
        val humanoid = HumanoidRuntimeRegistry.get(entityId)
        // Falls back to "Conversation" when the humanoid is no longer registered or has no name.
        return humanoid?.settings?.identity?.name ?: "Conversation"
    }

    /**
     * Clamps only the vertical part. Example: raw (3, 4, 0) gives horizontal 3 and pitch -atan2(4,
     * 3) ≈ -53.13°; with a limit of 30 it clamps to -30, and dy = -tan(-30°)·3 ≈ 1.732, giving (3,
     * 1.732, 0). A negative limit acts like its absolute value.
     */
    private fun directionTowards(source: Location, target: Location, maxAbsPitchDegrees: Float?): Vector {
        val raw = target.toVector().subtract(source.toVector())
        if (maxAbsPitchDegrees == null) return raw
        val horizontal = sqrt(raw.x * raw.x + raw.z * raw.z)
        // When the target is straight above or below there is no horizontal distance to rescale,
        // so the raw vector is returned unclamped.
        if (horizontal <= 0.000001) return raw
        val pitchDegrees = Math.toDegrees(-atan2(raw.y, horizontal)).toFloat()
        val clamped = pitchDegrees.coerceIn(-abs(maxAbsPitchDegrees), abs(maxAbsPitchDegrees))
        // Within the limit the raw vector is returned untouched. A clamped result keeps x and z,
        // so its length differs from raw.
        if (clamped == pitchDegrees) return raw
        val clampedDy = -tan(Math.toRadians(clamped.toDouble())) * horizontal
        return Vector(raw.x, clampedDy, raw.z)
    }

    // Approximates a tick counter from wall-clock time (50 ms per tick).
    private fun currentTick(): Long = System.currentTimeMillis() / 50L

    /**
     * Pairs each built button with its source option, so hasDuplicateCloseOption can read the
     * option's closesDialog flag and text.
     */
    private data class RenderedActionButton(
        val button: ActionButton,
        val presentedOption: DialogPresentedOption
    )
}

// Offset from the feet to the eyes of a standing player.
private const val STANDING_EYE_HEIGHT = 1.62

/**
 * Wraps a plain string in an Adventure text component; being private and top-level, this extension
 * is visible only in this file.
 */
private fun Player.sendPlainMessage(message: String) {
    sendMessage(Component.text(message))
}
