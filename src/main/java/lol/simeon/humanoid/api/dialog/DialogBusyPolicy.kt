package lol.simeon.humanoid.api.dialog

import kotlinx.serialization.Serializable

/**
 * Policy for handling dialog-in-progress interruptions.
 */
@Serializable
public data class DialogBusyPolicy(
    val enabled: Boolean = true,
    val message: String = "Hey! I am already talking to someone, don't interrupt me.",
)
