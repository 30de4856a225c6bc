/*
 * Runs per-humanoid dialog sessions: it starts them, moves them through conversation nodes as
 * options are picked, times them out and closes them, and records a per-player cooldown after each
 * close. Each humanoid entity id maps to at most one ActiveDialogSession, owned by one player.
 * tryStartDialog creates a session, selectOption and advanceToNode change it, and endDialog
 * removes it. tick must be called regularly so expired sessions close and spent cooldowns are
 * pruned. Times are counted in ticks from currentTick, and seconds are turned into ticks at 20 per
 * second. Every render goes through buildPresentation, which filters nodes and options using the
 * predicate registry.
 */
package lol.simeon.humanoid.dialog.runtime

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random
import lol.simeon.humanoid.api.Humanoid
import lol.simeon.humanoid.api.behavior.DialogBehavior
import lol.simeon.humanoid.api.dialog.ConversationDialog
import lol.simeon.humanoid.api.dialog.DialogNode
import lol.simeon.humanoid.api.dialog.DialogOption
import lol.simeon.humanoid.api.dialog.DialogOptionLayout
import lol.simeon.humanoid.api.dialog.DialogPredicateSet
import lol.simeon.humanoid.api.dialog.HumanoidDialogDefinition
import lol.simeon.humanoid.api.dialog.OnRange
import lol.simeon.humanoid.api.dialog.RandomLineDialog
import org.bukkit.entity.Player

/**
 * The default clock divides wall-clock milliseconds by 50, giving 20 ticks per second, which
 * matches the seconds * 20L conversions below. Injecting currentTick lets timeout and cooldown
 * maths run against a controlled clock.
 */
class DialogRuntimeService(
    private val currentTick: () -> Long = { System.currentTimeMillis() / 50L },
    private val resolver: DialogResolver = IdentityDialogResolver,
    private val lifecycleListener: DialogLifecycleListener = NoOpDialogLifecycleListener,
    initialDiagnosticsListener: DialogDiagnosticsListener = NoOpDialogDiagnosticsListener,
    private val logger: (String) -> Unit = {},
) {
    // Holds one live session per humanoid entity id, so a second player reaching the same humanoid
    // gets Busy instead of a parallel session.
    private val sessionsByHumanoidEntityId = ConcurrentHashMap<Int, ActiveDialogSession>()
    // Maps a (humanoid entity id, player UUID) pair to the tick at which that player may start
    // talking to that humanoid again. Entries are written by endDialog and pruned in tick once
    // their tick is reached.
    private val cooldowns = ConcurrentHashMap<Pair<Int, UUID>, Long>()
    // Copy-on-write, so listeners can be added or removed while the relay is iterating without
    // disturbing a dispatch in progress.
    private val diagnosticsListeners = CopyOnWriteArrayList<DialogDiagnosticsListener>().apply {
        add(initialDiagnosticsListener)
    }
    // Hands one relay to both registries and to validate, so each event reaches whatever listeners
    // are registered at the moment it fires, including ones added after the registries were built.
    private val diagnosticsRelay = object : DialogDiagnosticsListener {
        override fun onRegistrationAttempt(result: DialogRegistrationResult) {
            diagnosticsListeners.forEach { it.onRegistrationAttempt(result) }
        }

        override fun onUnknownAction(actionId: String, context: DialogContext) {
            diagnosticsListeners.forEach { it.onUnknownAction(actionId, context) }
        }

        override fun onUnknownPredicate(predicateId: String, context: DialogContext) {
            diagnosticsListeners.forEach { it.onUnknownPredicate(predicateId, context) }
        }

        override fun onValidationIssues(
            dialog: HumanoidDialogDefinition,
            issues: List<DialogValidationIssue>,
            context: DialogContext?,
        ) {
            diagnosticsListeners.forEach { it.onValidationIssues(dialog, issues, context) }
        }
    }

    val actionRegistry = DialogActionRegistry(
        diagnostics = diagnosticsRelay,
        logger = logger,
    )
    val predicateRegistry = DialogPredicateRegistry(
        diagnostics = diagnosticsRelay,
        logger = logger,
    )

    // Called with a session-less preview context at start, so the resolver chooses the dialog
    // before any session exists.
    fun resolveDialog(context: DialogContext): HumanoidDialogDefinition = resolver.resolve(context)

    fun addDiagnosticsListener(listener: DialogDiagnosticsListener) {
        diagnosticsListeners += listener
    }

    fun removeDiagnosticsListener(listener: DialogDiagnosticsListener) {
        diagnosticsListeners -= listener
    }

    // Checks the dialog against the action and predicate ids registered right now, so registering
    // one later can make an earlier issue go away. The context is null because validation here is
    // not tied to a player interaction.
    fun validate(dialog: HumanoidDialogDefinition): List<DialogValidationIssue> {
        val issues = DialogValidator.validate(
            dialog = dialog,
            knownActionIds = actionRegistry.registeredActionIds(),
            knownPredicateIds = predicateRegistry.registeredPredicateIds(),
        )
        diagnosticsRelay.onValidationIssues(dialog, issues, context = null)
        return issues
    }

    // Returns null when the humanoid is not spawned, has no session, the session belongs to
    // another player, or the active node id is not in the conversation. Only the owning player can
    // inspect a session.
    fun inspect(
        humanoid: Humanoid,
        player: Player,
        behavior: DialogBehavior,
    ): DialogInspectionSnapshot? {
        val humanoidEntityId = humanoid.state.entityId ?: return null
        val session = sessionsByHumanoidEntityId[humanoidEntityId] ?: return null
        if (session.playerUuid != player.uniqueId) {
            return null
        }

        // A non-conversation dialog has no options, so its snapshot reports an empty option list
        // and zero hidden options.
        val conversation = session.resolvedDialog as? ConversationDialog
            ?: return DialogInspectionSnapshot(
                entityId = humanoidEntityId,
                playerUuid = player.uniqueId,
                humanoidName = humanoid.settings.identity.name,
                dialogId = session.resolvedDialog.dialogId,
                activeNodeId = session.activeNodeId,
                remainingTimeoutTicks = (session.timeoutAtTick - currentTick()).coerceAtLeast(0L),
                remainingCooldownTicks = cooldownRemainingTicks(humanoidEntityId, player.uniqueId),
                visibleOptions = emptyList(),
                hiddenOptionCount = 0,
            )

        // A null activeNodeId falls back to the start node, the same rule buildPresentation and
        // activeLayoutFor use.
        val activeNodeId = session.activeNodeId ?: conversation.startNodeId
        val activeNode = conversation.nodes[activeNodeId] ?: return null
        val layout = activeNode.layout ?: conversation.presentation.optionLayout
        val context = DialogContext(
            humanoid = humanoid,
            player = player,
            behavior = behavior,
            session = session.toSnapshot(),
        )
        // Every option is kept here, including hidden ones, so the split into visible options and
        // a hidden count below can be made from one pass of predicate checks.
        val optionSnapshots = activeNode.options.map { option ->
            resolveOptionDebugSnapshot(
                context = context,
                option = option,
                optionLayout = layout,
            )
        }
        return DialogInspectionSnapshot(
            entityId = humanoidEntityId,
            playerUuid = player.uniqueId,
            humanoidName = humanoid.settings.identity.name,
            dialogId = conversation.dialogId,
            activeNodeId = activeNodeId,
            remainingTimeoutTicks = (session.timeoutAtTick - currentTick()).coerceAtLeast(0L),
            remainingCooldownTicks = cooldownRemainingTicks(humanoidEntityId, player.uniqueId),
            visibleOptions = optionSnapshots.filter { it.visible },
            hiddenOptionCount = optionSnapshots.count { !it.visible },
        )
    }

    // Checks run in a fixed order, each able to stop the start: spawned, humanoid busy, cooldown,
    // then resolve and validate. Only after all pass are behaviors suspended and the session
    // registered, so a denied start leaves the humanoid's behaviors untouched.
    fun tryStartDialog(
        humanoid: Humanoid,
        player: Player,
        behavior: DialogBehavior,
    ): StartDialogResult {
        val humanoidEntityId = humanoid.state.entityId ?: return StartDialogResult.Denied("Humanoid is not spawned.")
        val existingSession = sessionsByHumanoidEntityId[humanoidEntityId]
        if (existingSession != null) {
            // The busy listener fires whether the existing session belongs to someone else or to
            // this same player.
            val busyContext = DialogContext(humanoid, player, behavior, existingSession.toSnapshot())
            lifecycleListener.onBusyAttempt(busyContext, existingSession.playerUuid)
            return if (existingSession.playerUuid != player.uniqueId) {
                // The busy message is only passed on when the busy policy is enabled; otherwise
                // Busy carries null.
                StartDialogResult.Busy(
                    message = behavior.busyPolicy
                        .takeIf { it.enabled }
                        ?.message,
                )
            } else {
                StartDialogResult.Denied("Dialog is already active for this player.")
            }
        }

        val now = currentTick()
        val cooldownKey = humanoidEntityId to player.uniqueId
        val cooldownEndsAt = cooldowns[cooldownKey]
        // The cooldown has ended once its tick is reached. With an end of 1100 at now 1100 the
        // start goes ahead, while at now 1099 it returns CooldownRemaining(1).
        if (cooldownEndsAt != null && cooldownEndsAt > now) {
            return StartDialogResult.CooldownRemaining(cooldownEndsAt - now)
        }

        val preview = DialogContext(
            humanoid = humanoid,
            player = player,
            behavior = behavior,
            session = null,
        )
        val dialog = resolveDialog(preview)
        val issues = validate(dialog)
        // Only ERROR-severity issues block a start; any other severity is reported to the
        // listeners through validate and otherwise ignored.
        val blockingIssues = issues.filter { it.severity == DialogValidationSeverity.ERROR }
        if (blockingIssues.isNotEmpty()) {
            val summary = blockingIssues.joinToString(separator = "; ") { it.message }
            logger("Cannot start dialog for ${humanoid.settings.identity.name}: $summary")
            return StartDialogResult.Denied(summary)
        }

        val trigger = behavior.trigger
        val onRange = trigger as? OnRange
        // Behaviors are suspended before the session exists. Any later close goes through
        // endDialog, which resumes the handle stored in suspendedBehavior.
        val suspended = humanoid.behaviors.suspend()

        // timeoutAtTick starts at now only as a placeholder; refreshTimeout replaces it
        // immediately. The look direction is cloned so later changes to the humanoid's location do
        // not alter it, and it is kept only when the facing policy asks for the original facing to
        // be restored on close.
        val session = ActiveDialogSession(
            humanoidEntityId = humanoidEntityId,
            playerUuid = player.uniqueId,
            trigger = trigger,
            startedAtTick = now,
            timeoutAtTick = now,
            suspendedBehavior = suspended,
            resumeLookDirection = humanoid.state.location?.direction?.clone()
                ?.takeIf { behavior.facingPolicy.restoreOriginalFacingOnClose },
            resolvedDialog = dialog,
            activeNodeId = (dialog as? ConversationDialog)?.startNodeId,
        )
        refreshTimeout(session, onRange)
        // The start node counts as visited. Random-line dialogs have no active node, so their
        // history stays empty.
        session.activeNodeId?.let(session.visitedNodeIds::add)
        // The session is registered before onStart and buildPresentation run, so listeners and
        // predicates see a live session and endDialog can find it if rendering fails.
        sessionsByHumanoidEntityId[humanoidEntityId] = session

        val context = DialogContext(
            humanoid = humanoid,
            player = player,
            behavior = behavior,
            session = session.toSnapshot(),
        )
        lifecycleListener.onStart(context)

        val presentation = buildPresentation(
            context = context,
            session = session,
            randomSeedTick = now,
        )
        // A start that cannot render is ended through endDialog with INTERNAL_ERROR. That also
        // resumes behaviors and sets the normal cooldown for this player.
        if (presentation == null) {
            endDialog(humanoid, player.uniqueId, behavior, DialogCloseReason.INTERNAL_ERROR)
            return StartDialogResult.Denied("Dialog has no visible content for this player.")
        }

        return StartDialogResult.Started(presentation)
    }

    // Returns the next screen to show, or null when there is nothing more to render: no session
    // for this player, the dialog closed without a message, or the target node could not be shown.
    fun selectOption(
        humanoid: Humanoid,
        player: Player,
        behavior: DialogBehavior,
        option: DialogOption,
    ): DialogPresentation? {
        val humanoidEntityId = humanoid.state.entityId ?: return null
        val session = sessionsByHumanoidEntityId[humanoidEntityId] ?: return null
        if (session.playerUuid != player.uniqueId) {
            return null
        }

        val context = DialogContext(
            humanoid = humanoid,
            player = player,
            behavior = behavior,
            session = session.toSnapshot(),
            selectedOption = option,
        )
        // The option's visibility and enabled rules are checked again at the moment of the click
        // against the active node's layout, so a stale menu cannot trigger a hidden or disabled
        // option.
        val presented = resolvePresentedOption(
            context = context,
            option = option,
            optionLayout = activeLayoutFor(session),
        )
        // A hidden option is ignored: the current screen is rendered again, no action runs and the
        // timeout is not refreshed.
        if (presented == null) {
            return buildPresentation(context, session, currentTick())
        }

        if (!presented.enabled) {
            val onRange = behavior.trigger as? OnRange
            refreshTimeout(session, onRange)
            // Feedback uses the first of disabledReason, tooltip or the fixed text. The summary
            // names the option by optionId, then analyticsId, then its text.
            val feedbackMessage = presented.disabledReason ?: presented.tooltip ?: "That option is not available right now."
            session.lastActionSummary = "disabled:${option.optionId ?: option.analyticsId ?: option.text}"
            return buildPresentation(
                context = context,
                session = session,
                randomSeedTick = currentTick(),
                feedback = DialogFeedback(message = feedbackMessage),
            )
        }

        val onRange = behavior.trigger as? OnRange
        refreshTimeout(session, onRange)
        // An option without an actionId, or an action whose invocation returns null, is treated as
        // Continue, so the option's own closesDialog and nextNodeId decide what happens.
        val result = option.actionId?.let { actionId ->
            actionRegistry.invoke(actionId, context) ?: DialogActionResult.Continue
        } ?: DialogActionResult.Continue

        // Stores the result's toString for debugSnapshot; it is overwritten on every enabled
        // selection.
        session.lastActionSummary = result.toString()

        return when (result) {
            is DialogActionResult.Close -> {
                endDialog(humanoid, player.uniqueId, behavior, DialogCloseReason.COMPLETED)
                // The session has already been removed at this point; a closing message is still
                // shown from the session object, and with no message the caller gets null.
                result.message?.let { buildClosedFeedbackPresentation(session, it) }
            }

            is DialogActionResult.GotoNode -> advanceToNode(
                humanoid = humanoid,
                player = player,
                behavior = behavior,
                session = session,
                nodeId = result.nodeId,
                feedbackMessage = result.message,
            )

            is DialogActionResult.DenyWithMessage -> {
                buildPresentation(
                    context = context,
                    session = session,
                    randomSeedTick = currentTick(),
                    feedback = DialogFeedback(message = result.message),
                )
            }

            is DialogActionResult.RefreshDialog -> {
                buildPresentation(
                    context = context,
                    session = session,
                    randomSeedTick = currentTick(),
                    feedback = result.message?.let { DialogFeedback(message = it) },
                )
            }

            // With Continue, closesDialog wins over nextNodeId. An option with neither, or any
            // option in a random-line dialog, also ends the dialog as COMPLETED.
            DialogActionResult.Continue -> {
                when {
                    option.closesDialog -> {
                        endDialog(humanoid, player.uniqueId, behavior, DialogCloseReason.COMPLETED)
                        null
                    }

                    session.resolvedDialog is ConversationDialog && option.nextNodeId != null -> {
                        advanceToNode(
                            humanoid = humanoid,
                            player = player,
                            behavior = behavior,
                            session = session,
                            nodeId = option.nextNodeId,
                            feedbackMessage = null,
                        )
                    }

                    else -> {
                        endDialog(humanoid, player.uniqueId, behavior, DialogCloseReason.COMPLETED)
                        null
                    }
                }
            }
        }
    }

    // Returns the sessions this call closed for timing out. Expired sessions are copied into a
    // list first so endDialog can remove them from the map during the loop.
    fun tick(humanoidLookup: (Int) -> Humanoid?): List<TimedOutDialogSession> {
        val now = currentTick()
        val expired = sessionsByHumanoidEntityId.values.filter { it.timeoutAtTick <= now }
        val timedOut = mutableListOf<TimedOutDialogSession>()

        expired.forEach { session ->
            val humanoid = humanoidLookup(session.humanoidEntityId) ?: return@forEach
            val behavior = humanoid.behaviors.activeDialog()
            // The player is only searched for among the players in the humanoid's current world.
            // If they are not there, no DialogContext can be built, onTimeout is skipped and
            // endDialog gets no player.
            val player = humanoid.state.location?.world?.players?.firstOrNull { it.uniqueId == session.playerUuid }
            val context = if (behavior != null && player != null) {
                DialogContext(humanoid, player, behavior, session.toSnapshot())
            } else {
                null
            }
            if (context != null && behavior != null) {
                lifecycleListener.onTimeout(context)
            }
            // behavior may be null here. endDialog then skips onClose and uses the default
            // one-second cooldown.
            endDialog(humanoid, session.playerUuid, behavior, DialogCloseReason.TIMED_OUT)
            timedOut += TimedOutDialogSession(
                humanoidEntityId = session.humanoidEntityId,
                playerUuid = session.playerUuid,
            )
        }

        // Drops cooldowns whose end tick has been reached, using the same comparison as the start
        // check, so an entry is never pruned while it still blocks a start.
        cooldowns.entries.removeIf { it.value <= now }
        return timedOut
    }

    // Only the owning player can end a session. Closing restores the original facing if one was
    // stored, resumes suspended behaviors and always writes a cooldown, whatever the reason,
    // including errors and timeouts.
    fun endDialog(
        humanoid: Humanoid,
        playerUuid: UUID,
        behavior: DialogBehavior?,
        reason: DialogCloseReason = DialogCloseReason.DISMISSED,
    ) {
        val humanoidEntityId = humanoid.state.entityId ?: return
        // The session is removed before the owner check, so two concurrent calls cannot both get
        // it and close it twice.
        val session = sessionsByHumanoidEntityId.remove(humanoidEntityId) ?: return
        if (session.playerUuid != playerUuid) {
            // The session belongs to another player; put it back untouched.
            sessionsByHumanoidEntityId[humanoidEntityId] = session
            return
        }

        val player = humanoid.state.location?.world?.players?.firstOrNull { it.uniqueId == playerUuid }
        // onClose needs both a behavior and the player found in the humanoid's world. Without them
        // the close still happens, but without the listener call.
        if (behavior != null && player != null) {
            lifecycleListener.onClose(DialogContext(humanoid, player, behavior, session.toSnapshot()), reason)
        }

        session.resumeLookDirection?.let(humanoid::lookAlong)
        session.suspendedBehavior?.let(humanoid.behaviors::resume)

        val onRange = behavior?.trigger as? OnRange
        // With OnRange cooldownSeconds 5 and a close at tick 1000, the entry becomes 1000 + 5 * 20
        // = 1100. Other triggers, or a null behavior, use 1 second, ending at 1020.
        val cooldownSeconds = onRange?.cooldownSeconds ?: 1
        cooldowns[humanoidEntityId to playerUuid] = currentTick() + (cooldownSeconds * 20L)
    }

    // Works for any humanoid, spawned or not, with or without a session. Missing data gives zero
    // remaining ticks and null fields instead of a null snapshot.
    fun debugSnapshot(
        humanoid: Humanoid,
        queryingPlayerUuid: UUID?,
    ): DialogDebugSnapshot {
        val humanoidEntityId = humanoid.state.entityId
        val now = currentTick()
        val session = humanoidEntityId?.let(sessionsByHumanoidEntityId::get)
        // When there is no entity id, no querying player or no stored entry, cooldownUntil falls
        // back to now, so the remaining cooldown comes out as 0.
        val cooldownUntil = if (humanoidEntityId != null && queryingPlayerUuid != null) {
            cooldowns[humanoidEntityId to queryingPlayerUuid] ?: now
        } else {
            now
        }

        return DialogDebugSnapshot(
            isInDialog = session != null,
            activePlayerUuid = session?.playerUuid,
            activeNodeId = session?.activeNodeId,
            activeDialogId = session?.resolvedDialog?.dialogId,
            nodePathHistory = session?.visitedNodeIds?.toList().orEmpty(),
            lastActionSummary = session?.lastActionSummary,
            remainingTimeoutTicks = ((session?.timeoutAtTick ?: now) - now).coerceAtLeast(0L),
            remainingCooldownTicks = (cooldownUntil - now).coerceAtLeast(0L),
            suspendedBehavior = session?.suspendedBehavior,
        )
    }

    fun activeSession(humanoidEntityId: Int): ActiveDialogSession? = sessionsByHumanoidEntityId[humanoidEntityId]

    fun activeSessionForPlayer(playerUuid: UUID): ActiveDialogSession? {
        return sessionsByHumanoidEntityId.values.firstOrNull { it.playerUuid == playerUuid }
    }

    // Returns the map's live values view, which changes as sessions start and end.
    fun activeSessions(): Collection<ActiveDialogSession> = sessionsByHumanoidEntityId.values

    // With an end of 1100 at now 1040 the result is 60; a past or missing entry gives 0.
    fun cooldownRemainingTicks(
        humanoidEntityId: Int,
        playerUuid: UUID,
    ): Long {
        val now = currentTick()
        return ((cooldowns[humanoidEntityId to playerUuid] ?: now) - now).coerceAtLeast(0L)
    }

    fun closeDialogsForPlayer(
        playerUuid: UUID,
        humanoidLookup: (Int) -> Humanoid?,
        reason: DialogCloseReason = DialogCloseReason.PLAYER_LEFT,
    ) {
        // The matching sessions are filtered into a list before endDialog removes them, so the map
        // is not changed while the loop walks it. Sessions whose humanoid cannot be looked up stay
        // open.
        sessionsByHumanoidEntityId.values
            .filter { it.playerUuid == playerUuid }
            .forEach { session ->
                val humanoid = humanoidLookup(session.humanoidEntityId) ?: return@forEach
                endDialog(humanoid, playerUuid, humanoid.behaviors.activeDialog(), reason)
            }
    }

    // Returns null without ending anything when the dialog is not a conversation. An unknown node
    // id is logged and ends the session with INTERNAL_ERROR.
    private fun advanceToNode(
        humanoid: Humanoid,
        player: Player,
        behavior: DialogBehavior,
        session: ActiveDialogSession,
        nodeId: String,
        feedbackMessage: String?,
    ): DialogPresentation? {
        val dialog = session.resolvedDialog as? ConversationDialog ?: return null
        val targetNode = dialog.nodes[nodeId]
        if (targetNode == null) {
            logger("Missing dialog node '$nodeId' for humanoid ${humanoid.settings.identity.name}.")
            endDialog(humanoid, player.uniqueId, behavior, reason = DialogCloseReason.INTERNAL_ERROR)
            return null
        }

        session.activeNodeId = nodeId
        // Each move is appended to the visit history read by debugSnapshot, after the node id has
        // been checked against the dialog.
        session.visitedNodeIds += nodeId
        val onRange = behavior.trigger as? OnRange
        refreshTimeout(session, onRange)
        // The context is rebuilt after the node change so onAdvance and the predicates see the new
        // active node.
        val context = DialogContext(humanoid, player, behavior, session.toSnapshot())
        lifecycleListener.onAdvance(context, nodeId)
        return buildPresentation(
            context = context,
            session = session,
            randomSeedTick = currentTick(),
            feedback = feedbackMessage?.let { DialogFeedback(message = it) },
        )
    }

    // Returns null when the conversation's active node is missing or hidden from this player;
    // callers treat that as nothing left to show.
    private fun buildPresentation(
        context: DialogContext,
        session: ActiveDialogSession,
        randomSeedTick: Long,
        feedback: DialogFeedback? = null,
    ): DialogPresentation? {
        val startEffect = DialogStartEffect(
            faceHumanoidToPlayer = context.behavior.facingPolicy.faceHumanoidToPlayerOnStart,
            facePlayerToHumanoid = context.behavior.facingPolicy.facePlayerToHumanoidOnStart
                ?: (session.trigger as? OnRange)?.facePlayerToNpc
                ?: false,
            resumeLookDirection = session.resumeLookDirection?.clone(),
        )

        return when (val dialog = session.resolvedDialog) {
            is RandomLineDialog -> {
                DialogPresentation.randomLine(
                    text = dialog.lines.random(Random(randomSeedTick)).text,
                    session = session,
                    startEffect = startEffect,
                    feedback = feedback,
                )
            }

            is ConversationDialog -> {
                val activeNodeId = session.activeNodeId ?: dialog.startNodeId
                val node = dialog.nodes[activeNodeId] ?: return null
                if (!isVisible(node.visibility, context)) {
                    logger("Dialog node '$activeNodeId' is not visible for player ${context.player.name}.")
                    return null
                }
                val layout = node.layout ?: dialog.presentation.optionLayout
                val visibleOptions = node.options.mapNotNull { option ->
                    resolvePresentedOption(
                        context = context,
                        option = option,
                        optionLayout = layout,
                    )
                }

                // A node with no visible options and no close path is only logged; it is still
                // rendered.
                if (visibleOptions.isEmpty() && !hasExplicitClosePath(node, context.behavior)) {
                    logger("Dialog node '$activeNodeId' would render without visible options or an explicit close path.")
                }

                DialogPresentation.conversation(
                    text = node.text,
                    options = visibleOptions,
                    optionLayout = layout,
                    session = session,
                    startEffect = startEffect,
                    feedback = feedback,
                )
            }
        }
    }

    // Returns null for a hidden option so mapNotNull can drop it. A visible but disabled option is
    // kept with enabled false.
    private fun resolvePresentedOption(
        context: DialogContext,
        option: DialogOption,
        optionLayout: DialogOptionLayout,
    ): DialogPresentedOption? {
        if (!isVisible(option.visibility, context)) {
            return null
        }
        val enabled = isEnabled(option.enabled, context)
        return DialogPresentedOption(
            option = option,
            enabled = enabled,
            tooltip = option.tooltip ?: option.disabledReason,
            disabledReason = option.disabledReason,
            width = (option.buttonWidth ?: optionLayout.buttonWidth).coerceIn(1, 1024),
        )
    }

    // Unlike isVisible, this evaluates every predicate instead of stopping at the first failure,
    // so the snapshot can list all of them. The linked sets keep declaration order and drop
    // duplicates.
    private fun resolveOptionDebugSnapshot(
        context: DialogContext,
        option: DialogOption,
        optionLayout: DialogOptionLayout,
    ): DialogOptionDebugSnapshot {
        val failedVisibilityPredicates = option.visibility.requireAll
            .filterNotTo(linkedSetOf()) { predicateRegistry.evaluate(it, context) }
        val visibilityDeniedBy = option.visibility.denyIfAny
            .filterTo(linkedSetOf()) { predicateRegistry.evaluate(it, context) }
        val visible = failedVisibilityPredicates.isEmpty() && visibilityDeniedBy.isEmpty()

        val failedEnabledPredicates = option.enabled.requireAll
            .filterNotTo(linkedSetOf()) { predicateRegistry.evaluate(it, context) }
        val enabledDeniedBy = option.enabled.denyIfAny
            .filterTo(linkedSetOf()) { predicateRegistry.evaluate(it, context) }
        // An option hidden by its visibility rules is reported as disabled even if its enabled
        // predicates all pass.
        val enabled = visible && failedEnabledPredicates.isEmpty() && enabledDeniedBy.isEmpty()

        return DialogOptionDebugSnapshot(
            optionId = option.optionId,
            analyticsId = option.analyticsId,
            text = option.text,
            visible = visible,
            enabled = enabled,
            tooltip = option.tooltip,
            disabledReason = option.disabledReason,
            width = (option.buttonWidth ?: optionLayout.buttonWidth).coerceIn(1, 1024),
            visibilityPredicates = option.visibility.requireAll,
            denyPredicates = option.visibility.denyIfAny,
            enabledPredicates = option.enabled.requireAll + option.enabled.denyIfAny,
            failedVisibilityPredicates = failedVisibilityPredicates,
            failedEnabledPredicates = failedEnabledPredicates + enabledDeniedBy,
            deniedByPredicates = visibilityDeniedBy,
        )
    }

    // Passes when every requireAll predicate holds and no denyIfAny predicate holds, so an empty
    // set passes. It stops at the first predicate that fails.
    private fun isVisible(
        predicates: DialogPredicateSet,
        context: DialogContext,
    ): Boolean {
        if (predicates.requireAll.any { !predicateRegistry.evaluate(it, context) }) {
            return false
        }
        if (predicates.denyIfAny.any { predicateRegistry.evaluate(it, context) }) {
            return false
        }
        return true
    }

    // The enabled rules follow the same requireAll and denyIfAny logic as visibility, applied to
    // the option's enabled set.
    private fun isEnabled(
        predicates: DialogPredicateSet,
        context: DialogContext,
    ): Boolean = isVisible(predicates, context)

    // True when the close policy adds an explicit close option or any option in the node has
    // closesDialog set.
    private fun hasExplicitClosePath(
        node: DialogNode,
        behavior: DialogBehavior,
    ): Boolean {
        if (behavior.closePolicy.includeExplicitCloseOption) {
            return true
        }
        return node.options.any { it.closesDialog }
    }

    // Pushes the deadline forward from the current tick. With no OnRange trigger the timeout is 15
    // seconds, so at tick 1000 it becomes 1300.
    private fun refreshTimeout(
        session: ActiveDialogSession,
        onRange: OnRange?,
    ) {
        val timeoutSeconds = onRange?.dialogTimeoutSeconds ?: 15
        session.timeoutAtTick = currentTick() + (timeoutSeconds * 20L)
    }

    // Random-line dialogs, and conversations whose active node is not found, use the dialog-level
    // option layout.
    private fun activeLayoutFor(session: ActiveDialogSession): DialogOptionLayout {
        val dialog = session.resolvedDialog as? ConversationDialog ?: return session.resolvedDialog.presentation.optionLayout
        val activeNodeId = session.activeNodeId ?: dialog.startNodeId
        return dialog.nodes[activeNodeId]?.layout ?: dialog.presentation.optionLayout
    }

    // Called after endDialog has removed the session, so the presentation is built from the
    // detached session object.
    private fun buildClosedFeedbackPresentation(
        session: ActiveDialogSession,
        message: String,
    ): DialogPresentation {
        // Both facing flags are off so closing does not turn anyone. closeDialog marks the message
        // as the last thing shown.
        return DialogPresentation.randomLine(
            text = message,
            session = session,
            startEffect = DialogStartEffect(
                faceHumanoidToPlayer = false,
                facePlayerToHumanoid = false,
                resumeLookDirection = session.resumeLookDirection?.clone(),
            ),
            feedback = DialogFeedback(
                message = message,
                closeDialog = true,
            ),
        )
    }
}
