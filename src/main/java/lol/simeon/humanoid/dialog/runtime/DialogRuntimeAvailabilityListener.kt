/*
 * Callback that is given the DialogRuntimeAccess through onAvailable.
 */
package lol.simeon.humanoid.dialog.runtime

fun interface DialogRuntimeAvailabilityListener {
    fun onAvailable(runtime: DialogRuntimeAccess)
}
