/*
 * Dialog lifecycle callbacks with empty default bodies, so implementers override only the events
 * they need.
 */
package lol.simeon.humanoid.dialog.runtime

import java.util.UUID

interface DialogLifecycleListener {
  fun onStart(context: DialogContext) {
  }

  fun onAdvance(context: DialogContext, nextNodeId: String?) {
  }

  fun onClose(context: DialogContext, reason: DialogCloseReason) {
  }

  fun onTimeout(context: DialogContext) {
  }

  /**
   * ownerPlayerUuid may be null, so overrides must not assume an owner is known.
   */
  fun onBusyAttempt(context: DialogContext, ownerPlayerUuid: UUID?) {
  }
}
