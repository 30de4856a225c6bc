/*
 * Immutable record of a handler's id, kind, namespaced flag and nullable owner.
 */
package lol.simeon.humanoid.dialog.runtime

data class DialogHandlerRegistration(
  val owner: Any?,
  val id: String,
  val kind: DialogHandlerKind,
  val namespaced: Boolean
)
