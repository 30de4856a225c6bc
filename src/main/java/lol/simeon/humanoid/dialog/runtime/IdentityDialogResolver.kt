package lol.simeon.humanoid.dialog.runtime

import lol.simeon.humanoid.api.dialog.HumanoidDialogDefinition

/** Resolver that returns the behavior's own dialog unchanged. */
object IdentityDialogResolver : DialogResolver {
    /**
     * Every other field of the context is ignored.
     */
    override fun resolve(context: DialogContext): HumanoidDialogDefinition = context.behavior.dialog
}
