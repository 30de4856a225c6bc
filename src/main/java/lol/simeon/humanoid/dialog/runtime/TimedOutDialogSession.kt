/*
 * An immutable pairing of a humanoid entity id and a player UUID, compared by value.
 */
package lol.simeon.humanoid.dialog.runtime

import java.util.UUID

data class TimedOutDialogSession(
    val humanoidEntityId: Int,
    val playerUuid: UUID,
)
