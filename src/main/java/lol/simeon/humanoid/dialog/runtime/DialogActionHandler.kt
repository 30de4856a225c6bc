/*
 * Handlers run when a dialog action id is invoked through a registry.
 */
package lol.simeon.humanoid.dialog.runtime

interface DialogActionHandler {
    fun handle(context: DialogContext): DialogActionResult
}
