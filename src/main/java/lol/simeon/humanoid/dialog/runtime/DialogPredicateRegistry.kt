/*
 * Maps predicate ids to handlers and can record an owner object per id, so that all of one owner's
 * handlers can be removed in one call. Every registration goes through tryRegister, which reports
 * each attempt to the diagnostics listener. The register overloads turn a duplicate id into an
 * exception. Evaluation looks up the handler by id and returns false for an id that has no
 * handler, after reporting it.
 */
package lol.simeon.humanoid.dialog.runtime

import java.util.concurrent.ConcurrentHashMap

class DialogPredicateRegistry(
    private val diagnostics: DialogDiagnosticsListener = NoOpDialogDiagnosticsListener,
    private val logger: (String) -> Unit = {},
) {
    private val handlers = ConcurrentHashMap<String, DialogPredicateHandler>()
    private val ownersByPredicateId = ConcurrentHashMap<String, Any>()

    fun register(predicateId: String, handler: DialogPredicateHandler) {
        register(owner = null, predicateId = predicateId, handler = handler)
    }

    // Throws IllegalStateException with the duplicate's message, after tryRegister has already
    // reported and logged it.
    fun register(owner: Any?, predicateId: String, handler: DialogPredicateHandler) {
        when (val result = tryRegister(owner, predicateId, handler)) {
            is DialogRegistrationResult.Registered -> Unit
            is DialogRegistrationResult.DuplicateId -> error(result.asMessage())
        }
    }

    fun tryRegister(owner: Any?, predicateId: String, handler: DialogPredicateHandler): DialogRegistrationResult {
        require(predicateId.isNotBlank()) { "predicateId must not be blank." }
        // putIfAbsent makes the check and the insert one atomic step, so the first registration of
        // an id wins; a duplicate leaves the existing handler and owner unchanged.
        val existing = handlers.putIfAbsent(predicateId, handler)
        if (existing != null) {
            val result = DialogRegistrationResult.DuplicateId(
                attemptedOwner = owner,
                existingOwner = ownersByPredicateId[predicateId],
                id = predicateId,
                kind = DialogHandlerKind.PREDICATE,
                namespaced = isNamespacedId(predicateId),
            )
            diagnostics.onRegistrationAttempt(result)
            logger(result.asMessage())
            return result
        }

        // A null owner is not stored, so that id never matches in unregisterAll and
        // registrations() reports its owner as null.
        if (owner != null) {
            ownersByPredicateId[predicateId] = owner
        }
        val registration = DialogHandlerRegistration(
            owner = owner,
            id = predicateId,
            kind = DialogHandlerKind.PREDICATE,
            namespaced = isNamespacedId(predicateId),
        )
        val result = DialogRegistrationResult.Registered(registration)
        diagnostics.onRegistrationAttempt(result)
        // A missing namespace only produces a warning; the registration still succeeds.
        if (!registration.namespaced) {
            logger(
                "Dialog predicate id '$predicateId' is not namespaced. Prefer ids like 'plugin:key'."
            )
        }
        return result
    }

    fun unregister(predicateId: String): Boolean {
        ownersByPredicateId.remove(predicateId)
        return handlers.remove(predicateId) != null
    }

    // Returns how many ids were found for this owner; for example, an owner that registered three
    // ids gets 3.
    fun unregisterAll(owner: Any): Int {
        val ids = ownersByPredicateId
            .filterValues { it == owner }
            .keys
            .toList()
        ids.forEach { unregister(it) }
        return ids.size
    }

    fun evaluate(predicateId: String, context: DialogContext): Boolean {
        val handler = handlers[predicateId]
        // An unknown id evaluates to false instead of throwing, so evaluation of the caller's
        // other predicates goes on.
        if (handler == null) {
            diagnostics.onUnknownPredicate(predicateId, context)
            logger(
                "Unknown dialog predicate id '$predicateId' for humanoid ${context.humanoid.settings.identity.name}."
            )
            return false
        }
        return handler.evaluate(context)
    }

    fun contains(predicateId: String): Boolean = handlers.containsKey(predicateId)

    // Returns a sorted copy, so registrations made later are not reflected in it.
    fun registeredPredicateIds(): Set<String> = handlers.keys.toSortedSet()

    fun registrations(): List<DialogHandlerRegistration> =
        handlers.keys.sorted().map { id ->
            DialogHandlerRegistration(
                owner = ownersByPredicateId[id],
                id = id,
                kind = DialogHandlerKind.PREDICATE,
                namespaced = isNamespacedId(id),
            )
        }
}
