/*
 * Declares the tick callback that HumanoidManager calls on each registered object.
 */
package lol.simeon.humanoid.core.manager

interface TickableHumanoid {
    fun tick()
}
