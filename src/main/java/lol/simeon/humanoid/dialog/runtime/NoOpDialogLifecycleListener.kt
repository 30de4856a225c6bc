/*
 * A listener that overrides nothing, so every callback keeps the interface's defaults.
 */
package lol.simeon.humanoid.dialog.runtime

object NoOpDialogLifecycleListener : DialogLifecycleListener
