/*
 * Builds a readable debug record for a humanoid and stores it on its state. update gathers the
 * goal, navigation status, the movement controller's current waypoint and summary, the active
 * behavior, the skin state and a planner line from plannerDetails. It then replaces debugInfo with
 * a new HumanoidDebugInfo, whose inspectSummary joins these into one line. The behavior and skin
 * controllers are optional, and when they are absent their fields become null or "none".
 */
package lol.simeon.humanoid.core.debug

import lol.simeon.humanoid.api.HumanoidDebugInfo
import lol.simeon.humanoid.api.HumanoidState
import lol.simeon.humanoid.api.behavior.HumanoidBehaviorController
import lol.simeon.humanoid.api.navigation.NavigationStatus
import lol.simeon.humanoid.api.skin.HumanoidSkinController
import lol.simeon.humanoid.core.impl.MutableHumanoidState
import lol.simeon.humanoid.core.navigation.movement.ActionMovementController

internal class HumanoidDebugService(
    private val state: HumanoidState,
    private val movementController: ActionMovementController,
    private val behaviors: HumanoidBehaviorController? = null,
    private val skin: HumanoidSkinController? = null,
) {
    fun update(
        goalDescription: String?,
        navigationStatus: NavigationStatus,
        failureReason: String? = null,
        plannerSnapshot: HumanoidPlannerDebugSnapshot? = null,
    ) {
        // The constructor takes a read-only HumanoidState, and only a MutableHumanoidState can
        // hold debugInfo, so with any other implementation this call does nothing.
        val mutableState = state as? MutableHumanoidState ?: return
        val world = mutableState.location?.world
        // The waypoint lookup needs a world, so with no location, or a location without a world,
        // nextWaypoint is null and the controller is not asked.
        val currentWaypoint = world?.let { movementController.currentWaypoint(it) }
        val skinState = skin?.state
        val plannerDetails = plannerDetails(plannerSnapshot)
        val movementSummary = movementController.debugSummary()
        val behavior = behaviors?.active()
        // Gives, for example, "status=X source=none texture=false msg=n/a" when neither a source
        // UUID nor a message is set; it is null when no skin controller is attached.
        val skinSummary = skinState?.let { current ->
            buildString {
                append("status=")
                append(current.status)
                append(" source=")
                append(current.sourceUuid ?: "none")
                append(" texture=")
                append(current.hasTexture)
                append(" msg=")
                append(current.message ?: "n/a")
            }
        }
        // debugInfo is replaced as a whole on each call, so a value not passed here, such as
        // failureReason left at its null default, clears whatever the previous call stored.
        mutableState.debugInfo = HumanoidDebugInfo(
            currentGoal = goalDescription,
            nextWaypoint = currentWaypoint,
            navigationStatus = navigationStatus,
            lastFailureReason = failureReason,
            plannerDetails = plannerDetails,
            movementDetails = movementSummary,
            activeBehavior = behavior?.description,
            skinDetails = skinSummary,
            skinStatus = skinState?.status?.name,
            inspectSummary = buildString {
                append("goal=")
                append(goalDescription ?: "none")
                append(" status=")
                append(navigationStatus)
                append(" behavior=")
                append(behavior?.description ?: "none")
                // The planner section appears only when a snapshot was given, while the movement
                // summary is always appended, e.g. "goal=none status=... behavior=none
                // movement=[...]".
                if (plannerDetails != null) append(" planner=[$plannerDetails]")
                append(" movement=[$movementSummary]")
            },
        )
    }

    /**
     * Formats a snapshot as one line, and null in gives null out. Example: rawStart (1,64,2), no
     * resolved start, rawTarget (5,64,9) and no candidates give "start raw=(1,64,2) resolved=none
     * target raw=(5,64,9) goalCandidates=0".
     */
    fun plannerDetails(snapshot: HumanoidPlannerDebugSnapshot?): String? {
        return snapshot?.let {
            buildString {
                append("start raw=(")
                append(it.rawStart.first)
                append(',')
                append(it.rawStart.second)
                append(',')
                append(it.rawStart.third)
                append(") resolved=")
                append(it.resolvedStart?.let { start -> "(${start.first},${start.second},${start.third})" } ?: "none")
                append(" target raw=(")
                append(it.rawTarget.first)
                append(',')
                append(it.rawTarget.second)
                append(',')
                append(it.rawTarget.third)
                append(") goalCandidates=")
                append(it.goalCandidates.size)
                // Only the first candidate is printed, without parentheses; the other candidates
                // appear only in the count above.
                it.goalCandidates.firstOrNull()?.let { candidate ->
                    append(" first=")
                    append("${candidate.first},${candidate.second},${candidate.third}")
                }
                // The blocked-node count is left out when it is zero.
                if (it.blockedNodeCount > 0) {
                    append(" blockedNodes=")
                    append(it.blockedNodeCount)
                }
                it.chosenGoal?.let { goal ->
                    append(" chosen=(")
                    append(goal.first)
                    append(',')
                    append(goal.second)
                    append(',')
                    append(goal.third)
                    append(')')
                }
                // bounds and result are already strings and are appended as they are, without
                // further formatting.
                it.plannerBounds?.let { bounds ->
                    append(" bounds=")
                    append(bounds)
                }
                it.result?.let { result ->
                    append(" result=")
                    append(result)
                }
            }
        }
    }
}
