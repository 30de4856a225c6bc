/*
 * Callbacks with empty default bodies, so an implementer overrides only the diagnostics it needs.
 */
package lol.simeon.humanoid.dialog.runtime

import lol.simeon.humanoid.api.dialog.HumanoidDialogDefinition

interface DialogDiagnosticsListener {
  /**
   * context may be null here, unlike in the unknown-id callbacks.
   */
  fun onValidationIssues(
    dialog: HumanoidDialogDefinition,
    issues: List<DialogValidationIssue>,
    context: DialogContext?
  ) {
  }

  fun onRegistrationAttempt(result: DialogRegistrationResult) {
  }

  fun onUnknownAction(actionId: String, context: DialogContext) {
  }

  fun onUnknownPredicate(predicateId: String, context: DialogContext) {
  }
}
