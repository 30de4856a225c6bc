/*
 * Single-method callback, usable as a lambda, that HumanoidRuntime runs after startup.
 */
package lol.simeon.humanoid.api

fun interface HumanoidRuntimeStartedListener {
    fun onStarted()
}
