/*
 * Holds a message plus a closeDialog flag that is false unless set.
 */
package lol.simeon.humanoid.dialog.runtime

data class DialogFeedback(
  val message: String,
  val closeDialog: Boolean = false
)
