/*
 * Outcome of a registration attempt: either the new registration, or a DuplicateId holding both
 * owners (either may be null), the clashing id, the handler kind and the namespaced flag.
 */
package lol.simeon.humanoid.dialog.runtime

sealed interface DialogRegistrationResult {
    data class Registered(
        val registration: DialogHandlerRegistration,
    ) : DialogRegistrationResult

    data class DuplicateId(
        val attemptedOwner: Any?,
        val existingOwner: Any?,
        val id: String,
        val kind: DialogHandlerKind,
        val namespaced: Boolean,
    ) : DialogRegistrationResult
}
