/*
 * Holds helpers that format duplicate-registration messages, test ids for a namespace colon, and
 * freeze an active session into a snapshot.
 */
package lol.simeon.humanoid.dialog.runtime

fun DialogRegistrationResult.DuplicateId.asMessage(): String {
    // The qualified name is null for anonymous or local classes, so the simple name is used then.
    val existingText = existingOwner?.let { " owned by ${it::class.qualifiedName ?: it::class.simpleName}" }.orEmpty()
    val attemptedText = attemptedOwner?.let { "; attempted owner was ${it::class.qualifiedName ?: it::class.simpleName}" }.orEmpty()
    val namespaceText = if (namespaced) "" else "; prefer namespaced ids like 'plugin:key'"
    return "Duplicate ${kind.name.lowercase()} registration for id '$id'$existingText$attemptedText$namespaceText."
}

/**
 * Only the first colon is checked: "a:b" gives true, while ":b" and "a:" give false.
 */
internal fun isNamespacedId(id: String): Boolean = id.contains(':') && id.indexOf(':') !in setOf(0, id.lastIndex)

/**
 * toList copies the visited ids, so the snapshot keeps its path when the session moves on.
 */
internal fun ActiveDialogSession.toSnapshot(): DialogSessionSnapshot =
    DialogSessionSnapshot(
        humanoidEntityId = humanoidEntityId,
        playerUuid = playerUuid,
        trigger = trigger,
        startedAtTick = startedAtTick,
        timeoutAtTick = timeoutAtTick,
        dialogId = resolvedDialog.dialogId,
        activeNodeId = activeNodeId,
        nodePathHistory = visitedNodeIds.toList(),
        lastActionSummary = lastActionSummary,
    )
