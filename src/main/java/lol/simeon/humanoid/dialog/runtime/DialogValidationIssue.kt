/*
 * One validation finding, made of a severity, a code and a message.
 */
package lol.simeon.humanoid.dialog.runtime

data class DialogValidationIssue(
    val severity: DialogValidationSeverity,
    val code: String,
    val message: String
)
