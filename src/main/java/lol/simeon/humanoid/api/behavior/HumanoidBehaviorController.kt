package lol.simeon.humanoid.api.behavior

/**
 * High-level behavior control for a humanoid.
 */
interface HumanoidBehaviorController {

    fun start(behavior: HumanoidBehavior)

    /** @return true if a behavior was actually stopped. */
    fun stop(): Boolean

    fun activePrimary(): HumanoidBehavior?

    fun activeDialog(): DialogBehavior?

    fun active(): HumanoidBehavior? = activePrimary() ?: activeDialog()

    /**
     * True if either a primary or a dialog behavior is set. active() returns the primary when both
     * are.
     */
    fun isActive(): Boolean = active() != null

    /**
     * Attach a dialog behavior.
     */
    fun attachDialog(behavior: DialogBehavior)

    /**
     * Clear only the dialog behavior.
     */
    fun clearDialog(): Boolean

    /**
     * Suspends the currently active primary behavior and returns a token to resume it.
     */
    fun suspend(): BehaviorSuspendToken?

    /**
     * Resume a previously suspended behavior.
     */
    fun resume(token: BehaviorSuspendToken): Boolean
}
