/*
 * A single-method interface, so a lambda can serve as the resolver that picks the dialog
 * definition for a context.
 */
package lol.simeon.humanoid.dialog.runtime

import lol.simeon.humanoid.api.dialog.HumanoidDialogDefinition

fun interface DialogResolver {
    fun resolve(context: DialogContext): HumanoidDialogDefinition
}
