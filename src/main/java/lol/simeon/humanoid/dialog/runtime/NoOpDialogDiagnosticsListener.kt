/*
 * Dialog diagnostics listener that adds nothing to the interface's own behavior.
 */
package lol.simeon.humanoid.dialog.runtime

object NoOpDialogDiagnosticsListener : DialogDiagnosticsListener
