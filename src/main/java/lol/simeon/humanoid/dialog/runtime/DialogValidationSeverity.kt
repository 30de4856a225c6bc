/*
 * Severity levels for validation issues, declared from least to most severe.
 */
package lol.simeon.humanoid.dialog.runtime

enum class DialogValidationSeverity {
    INFO,
    WARNING,
    ERROR
}
