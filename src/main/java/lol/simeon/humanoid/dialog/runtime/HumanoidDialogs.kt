package lol.simeon.humanoid.dialog.runtime

import java.util.concurrent.CopyOnWriteArrayList

object HumanoidDialogs {
    @Volatile
    private var runtimeAccess: DialogRuntimeAccess? = null
    /**
     * `install` and `whenAvailable` share this object's lock, so a listener added from another
     * thread is either run by `install` or run at once. Listeners stay registered, so a second
     * `install` notifies them again.
     */
    private val availabilityListeners = CopyOnWriteArrayList<DialogRuntimeAvailabilityListener>()

    @Synchronized
    fun install(runtimeAccess: DialogRuntimeAccess) {
        // The field is published before listeners run, so a listener that calls `runtime()` sees
        // the new access.
        this.runtimeAccess = runtimeAccess
        availabilityListeners.forEach { listener -> listener.onAvailable(runtimeAccess) }
    }

    /**
     * Throws IllegalStateException until `install` has run. Use `runtimeOrNull` where absence is
     * expected.
     */
    fun runtime(): DialogRuntimeAccess = runtimeAccess ?: error(
        "Humanoid dialog runtime is not available yet. Call HumanoidRuntime.start(plugin) " +
            "during plugin startup, or create a platform humanoid factory before registering dialog handlers.",
    )

    fun runtimeOrNull(): DialogRuntimeAccess? = runtimeAccess

    fun isAvailable(): Boolean = runtimeAccess != null

    @Synchronized
    fun whenAvailable(listener: DialogRuntimeAvailabilityListener) {
        // When the runtime is already set, the listener runs now on the caller's thread and is not
        // kept, so it never hears a later `install`.
        runtimeAccess?.let { access ->
            listener.onAvailable(access)
            return
        }
        availabilityListeners += listener
    }
}
