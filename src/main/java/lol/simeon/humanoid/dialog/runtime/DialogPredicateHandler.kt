/*
 * A single-method interface that decides true or false from a dialog context, so a lambda can
 * implement it.
 */
package lol.simeon.humanoid.dialog.runtime

fun interface DialogPredicateHandler {
    fun evaluate(context: DialogContext): Boolean
}
