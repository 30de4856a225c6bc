/*
 * Implements DialogRuntimeAccess by forwarding each call to a DialogRuntimeService, which holds
 * the action and predicate registries, the diagnostics listeners and the live sessions. Sessions
 * leave this adapter only as snapshots made by toSnapshot, so callers never receive the service's
 * own session objects. The inspection methods first resolve a humanoid from
 * HumanoidRuntimeRegistry, plus a session or an online player, and return null as soon as any
 * lookup fails.
 */
package lol.simeon.humanoid.dialog.runtime

import lol.simeon.humanoid.api.dialog.HumanoidDialogDefinition
import lol.simeon.humanoid.core.manager.HumanoidRuntimeRegistry
import org.bukkit.Bukkit
import java.util.UUID

internal class DialogRuntimeAccessAdapter(
    private val runtimeService: DialogRuntimeService
) : DialogRuntimeAccess {
    override fun registerAction(owner: Any, actionId: String, handler: DialogActionHandler) =
        runtimeService.actionRegistry.register(owner, actionId, handler)

    override fun tryRegisterAction(owner: Any, actionId: String, handler: DialogActionHandler): DialogRegistrationResult =
        runtimeService.actionRegistry.tryRegister(owner, actionId, handler)

    override fun unregisterAction(actionId: String): Boolean = runtimeService.actionRegistry.unregister(actionId)

    override fun registerPredicate(owner: Any, predicateId: String, handler: DialogPredicateHandler) =
        runtimeService.predicateRegistry.register(owner, predicateId, handler)

    override fun tryRegisterPredicate(owner: Any, predicateId: String, handler: DialogPredicateHandler): DialogRegistrationResult =
        runtimeService.predicateRegistry.tryRegister(owner, predicateId, handler)

    override fun unregisterPredicate(predicateId: String): Boolean = runtimeService.predicateRegistry.unregister(predicateId)

    /**
     * Sums the removal counts of both registries, so an owner with two actions and one predicate
     * yields 3.
     */
    override fun unregisterAll(owner: Any): Int =
        runtimeService.actionRegistry.unregisterAll(owner) + runtimeService.predicateRegistry.unregisterAll(owner)

    override fun registeredActionIds(): Set<String> = runtimeService.actionRegistry.registeredActionIds()

    override fun registeredPredicateIds(): Set<String> = runtimeService.predicateRegistry.registeredPredicateIds()

    override fun actionRegistrations(): List<DialogHandlerRegistration> = runtimeService.actionRegistry.registrations()

    override fun predicateRegistrations(): List<DialogHandlerRegistration> = runtimeService.predicateRegistry.registrations()

    override fun validate(dialog: HumanoidDialogDefinition): List<DialogValidationIssue> = runtimeService.validate(dialog)

    override fun addDiagnosticsListener(listener: DialogDiagnosticsListener) = runtimeService.addDiagnosticsListener(listener)

    override fun removeDiagnosticsListener(listener: DialogDiagnosticsListener) = runtimeService.removeDiagnosticsListener(listener)

    /**
     * Null when the entity has no active session; otherwise the service's session is converted to
     * a snapshot.
     */
    override fun activeSession(entityId: Int): DialogSessionSnapshot? =
        runtimeService.activeSession(entityId)?.toSnapshot()

    override fun activeSessionForPlayer(playerUuid: UUID): DialogSessionSnapshot? =
        runtimeService.activeSessionForPlayer(playerUuid)?.toSnapshot()

    override fun cooldownRemainingTicks(entityId: Int, playerUuid: UUID): Long =
        runtimeService.cooldownRemainingTicks(entityId, playerUuid)

    /**
     * Needs both a registered humanoid and an active session on it; the debug snapshot is then
     * built for the player who owns that session.
     */
    override fun inspectSession(entityId: Int): DialogDebugSnapshot? {
        val humanoid = HumanoidRuntimeRegistry.get(entityId) ?: return null
        val session = runtimeService.activeSession(entityId) ?: return null
        return runtimeService.debugSnapshot(humanoid, session.playerUuid)
    }

    /**
     * Works in the opposite order from inspectSession: the player's session comes first, and its
     * humanoidEntityId picks the humanoid.
     */
    override fun inspectPlayerSession(playerUuid: UUID): DialogDebugSnapshot? {
        val session = runtimeService.activeSessionForPlayer(playerUuid) ?: return null
        val humanoid = HumanoidRuntimeRegistry.get(session.humanoidEntityId) ?: return null
        return runtimeService.debugSnapshot(humanoid, playerUuid)
    }

    /**
     * Needs an online player and an active dialog behavior on the humanoid. It does not itself
     * look up an active session, unlike the two inspection methods above.
     */
    override fun inspectDialog(entityId: Int, playerUuid: UUID): DialogInspectionSnapshot? {
        val humanoid = HumanoidRuntimeRegistry.get(entityId) ?: return null
        val player = Bukkit.getPlayer(playerUuid) ?: return null
        val behavior = humanoid.behaviors.activeDialog() ?: return null
        return runtimeService.inspect(humanoid, player, behavior)
    }
}
