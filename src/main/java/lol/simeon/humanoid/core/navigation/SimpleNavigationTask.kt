/*
 * Tracks one navigation run: start moves it from pending to running, and complete or cancel gives
 * it a terminal status. Other threads can read the volatile status and outcome, and suspending
 * callers can wait on a future for the outcome.
 */
package lol.simeon.humanoid.core.navigation

import java.util.concurrent.CompletableFuture

import kotlinx.coroutines.future.await

import lol.simeon.humanoid.api.navigation.NavigationOutcome
import lol.simeon.humanoid.api.navigation.NavigationStatus
import lol.simeon.humanoid.api.navigation.NavigationTask

class SimpleNavigationTask(initialStatus: NavigationStatus = NavigationStatus.PENDING) : NavigationTask {

    private val completion = CompletableFuture<NavigationOutcome>()

    @Volatile
    override var status: NavigationStatus = initialStatus
        private set

    @Volatile
    override var outcome: NavigationOutcome? = null
        private set

    override fun cancel(): Boolean {
        // Terminal tasks refuse; pending or running ones complete as Cancelled.
        if (status == NavigationStatus.CANCELLED || status == NavigationStatus.SUCCEEDED || status == NavigationStatus.FAILED) {
            return false
        }
        complete(NavigationOutcome.Cancelled)
        return true
    }

    override suspend fun awaitCompletion(): NavigationOutcome = completion.await()

    fun start() {
        // Start on a running or finished task does nothing.
        if (status == NavigationStatus.PENDING) {
            status = NavigationStatus.RUNNING
        }
    }

    fun complete(outcome: NavigationOutcome) {
        // A finished task keeps its first status and outcome, the ones awaiting callers received.
        if (completion.isDone) return
        this.outcome = outcome
        // Any outcome other than Success or Cancelled maps to FAILED.
        status = when (outcome) {
            NavigationOutcome.Success -> NavigationStatus.SUCCEEDED
            NavigationOutcome.Cancelled -> NavigationStatus.CANCELLED
            else -> NavigationStatus.FAILED
        }
        // Completing last means resumed awaiters already see the final status and outcome.
        completion.complete(outcome)
    }
}
