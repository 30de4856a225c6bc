/*
 * Holds planner state as integer coordinate triples for HumanoidDebugService.plannerDetails to
 * format; the optional fields default to empty, null or zero.
 */
package lol.simeon.humanoid.core.debug

data class HumanoidPlannerDebugSnapshot(
    val rawStart: Triple<Int, Int, Int>,
    val resolvedStart: Triple<Int, Int, Int>?,
    val rawTarget: Triple<Int, Int, Int>,
    val goalCandidates: List<Triple<Int, Int, Int>> = emptyList(),
    val chosenGoal: Triple<Int, Int, Int>? = null,
    val blockedNodeCount: Int = 0,
    val plannerBounds: String? = null,
    val result: String? = null,
)
