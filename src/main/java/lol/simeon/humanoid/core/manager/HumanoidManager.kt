/*
 * Keeps a set of tickables and calls tick on each when tickAll runs.
 */
package lol.simeon.humanoid.core.manager

import java.util.concurrent.CopyOnWriteArraySet

class HumanoidManager {
    /**
     * tickAll iterates a snapshot of this set, so changes made during a tick apply from the next
     * call.
     */
    private val tickables = CopyOnWriteArraySet<TickableHumanoid>()

    fun register(tickable: TickableHumanoid) {
        tickables += tickable
    }

    fun unregister(tickable: TickableHumanoid) {
        tickables -= tickable
    }

    fun tickAll() {
        tickables.forEach { it.tick() }
    }
}
