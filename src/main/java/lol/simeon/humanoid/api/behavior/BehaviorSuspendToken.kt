package lol.simeon.humanoid.api.behavior

/**
 * Token returned by [HumanoidBehaviorController.suspend].
 * Used to resume the suspended behavior later.
 */
data class BehaviorSuspendToken(
    val behaviorId: String,
    val suspendedAtTick: Long
)
