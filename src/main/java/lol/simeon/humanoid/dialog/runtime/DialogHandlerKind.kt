/*
 * Two constants that tell action handlers apart from predicate handlers.
 */
package lol.simeon.humanoid.dialog.runtime

enum class DialogHandlerKind {
  ACTION,
  PREDICATE
}
