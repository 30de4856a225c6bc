/*
 * Maps dialog action ids to handlers, and can track an owner for each id. The first registration
 * of an id wins; later ones are reported to diagnostics and the logger and returned as
 * `DuplicateId`, and the `register` overloads turn that into an exception. `invoke` looks up the
 * handler by id, and an unknown id yields `Continue`.
 */
package lol.simeon.humanoid.dialog.runtime

import java.util.concurrent.ConcurrentHashMap

class DialogActionRegistry(
    private val diagnostics: DialogDiagnosticsListener = NoOpDialogDiagnosticsListener,
    private val logger: (String) -> Unit = {}
) {
    private val handlers = ConcurrentHashMap<String, DialogActionHandler>()
    // Only ids registered with a non-null owner get an entry here, so `unregisterAll` never
    // removes ownerless ids.
    private val ownersByActionId = ConcurrentHashMap<String, Any>()

    fun register(actionId: String, handler: DialogActionHandler) {
        // `error` throws `IllegalStateException` carrying the conflict message.
        when (val result = tryRegister(owner = null, actionId = actionId, handler = handler)) {
            is DialogRegistrationResult.Registered -> Unit
            is DialogRegistrationResult.DuplicateId -> error(result.asMessage())
        }
    }

    fun register(owner: Any?, actionId: String, handler: DialogActionHandler) {
        when (val result = tryRegister(owner = owner, actionId = actionId, handler = handler)) {
            is DialogRegistrationResult.Registered -> Unit
            is DialogRegistrationResult.DuplicateId -> error(result.asMessage())
        }
    }

    fun tryRegister(owner: Any?, actionId: String, handler: DialogActionHandler): DialogRegistrationResult {
        // A blank id throws `IllegalArgumentException` before either map is touched.
        require(actionId.isNotBlank()) { "actionId must not be blank." }

        // `putIfAbsent` is atomic per key, so if two registrations race, exactly one handler is
        // stored and the other sees it as `existing`.
        val existing = handlers.putIfAbsent(actionId, handler)
        if (existing != null) {
            // Records the rejected caller's owner next to the current owner, which is null if the
            // first registration had no owner.
            val conflict = DialogRegistrationResult.DuplicateId(
                owner,
                ownersByActionId[actionId],
                actionId,
                DialogHandlerKind.ACTION,
                isNamespacedId(actionId)
            )
            diagnostics.onRegistrationAttempt(conflict)
            logger(conflict.asMessage())
            return conflict
        }

        // The owner is written only after the handler is already in the map.
        if (owner != null) {
            ownersByActionId[actionId] = owner
        }
        val handlerRegistration = DialogHandlerRegistration(
            owner,
            actionId,
            DialogHandlerKind.ACTION,
            isNamespacedId(actionId)
        )
        val result = DialogRegistrationResult.Registered(handlerRegistration)
        diagnostics.onRegistrationAttempt(result)
        // Non-namespaced ids are still registered; only a warning is logged.
        if (!handlerRegistration.namespaced) {
            logger("Dialog action id '$actionId' is not namespaced. Prefer ids like 'plugin:key'.")
        }
        return result
    }

    fun unregister(actionId: String): Boolean {
        // The owner is dropped either way; the return value reflects the handler map alone.
        ownersByActionId.remove(actionId)
        return handlers.remove(actionId) != null
    }

    fun unregisterAll(owner: Any): Int {
        // Owners are matched with `==`, and the count returned is the number of matches, not the
        // number of handlers actually removed.
        val ids = ownersByActionId.filterValues { it == owner }.keys.toList()
        ids.forEach(::unregister)
        return ids.size
    }

    fun invoke(actionId: String, context: DialogContext): DialogActionResult {
        val handler = handlers[actionId]
        // An unknown id is not fatal: it is reported and the dialog continues.
        if (handler == null) {
            diagnostics.onUnknownAction(actionId, context)
            logger("Unknown dialog action id '$actionId' for humanoid ${context.humanoid.settings.identity.name}.")
            return DialogActionResult.Continue
        }
        return handler.handle(context)
    }

    fun contains(actionId: String): Boolean = handlers.containsKey(actionId)

    // Returns a sorted copy, so callers get a stable alphabetical snapshot.
    fun registeredActionIds(): Set<String> = handlers.keys.toSortedSet()

    // Built fresh on each call, and the owner is null for ids registered without one.
    fun registrations(): List<DialogHandlerRegistration> {
        return handlers.keys
            .sorted()
            .map { actionId ->
                DialogHandlerRegistration(
                    ownersByActionId[actionId],
                    actionId,
                    DialogHandlerKind.ACTION,
                    isNamespacedId(actionId)
                )
            }
    }
}
