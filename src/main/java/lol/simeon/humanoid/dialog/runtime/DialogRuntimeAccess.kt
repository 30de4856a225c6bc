/*
 * Declares the runtime's surface for registering and removing action and predicate handlers by id
 * or by owner, and for listing them. It also validates a dialog definition and manages diagnostics
 * listeners. Its read methods return session, cooldown and debug snapshots, keyed by entity id,
 * player UUID or both.
 */
package lol.simeon.humanoid.dialog.runtime

import java.util.UUID

import lol.simeon.humanoid.api.dialog.HumanoidDialogDefinition

interface DialogRuntimeAccess {
    fun registerAction(owner: Any, actionId: String, handler: DialogActionHandler)

    /**
     * Unlike registerAction, this hands back a DialogRegistrationResult, so a clashing id can be
     * handled as DuplicateId.
     */
    fun tryRegisterAction(owner: Any, actionId: String, handler: DialogActionHandler): DialogRegistrationResult

    fun unregisterAction(actionId: String): Boolean

    fun registerPredicate(owner: Any, predicateId: String, handler: DialogPredicateHandler)

    fun tryRegisterPredicate(
        owner: Any,
        predicateId: String,
        handler: DialogPredicateHandler,
    ): DialogRegistrationResult

    fun unregisterPredicate(predicateId: String): Boolean

    /**
     * Removes handlers by owner rather than by id, and returns an Int count.
     */
    fun unregisterAll(owner: Any): Int

    fun registeredActionIds(): Set<String>

    fun registeredPredicateIds(): Set<String>

    fun actionRegistrations(): List<DialogHandlerRegistration>

    fun predicateRegistrations(): List<DialogHandlerRegistration>

    fun validate(dialog: HumanoidDialogDefinition): List<DialogValidationIssue>

    fun addDiagnosticsListener(listener: DialogDiagnosticsListener)

    fun removeDiagnosticsListener(listener: DialogDiagnosticsListener)

    /**
     * Nullable result: null means there is no snapshot for that entity.
     */
    fun activeSession(entityId: Int): DialogSessionSnapshot?

    fun activeSessionForPlayer(playerUuid: UUID): DialogSessionSnapshot?

    fun cooldownRemainingTicks(entityId: Int, playerUuid: UUID): Long

    /**
     * Entity-keyed, player-keyed and combined inspection views, each nullable when nothing
     * matches.
     */
    fun inspectSession(entityId: Int): DialogDebugSnapshot?

    fun inspectPlayerSession(playerUuid: UUID): DialogDebugSnapshot?

    fun inspectDialog(entityId: Int, playerUuid: UUID): DialogInspectionSnapshot?
}
