/*
 * Records one dialog option's resolved text, visibility, enablement and width, together with the
 * predicate ids declared for it and the subsets that failed or denied it, for inspection.
 */
package lol.simeon.humanoid.dialog.runtime

data class DialogOptionDebugSnapshot(
    val optionId: String?,
    val analyticsId: String?,
    val text: String,
    val visible: Boolean,
    val enabled: Boolean,
    val tooltip: String?,
    val disabledReason: String?,
    val width: Int,
    val visibilityPredicates: Set<String>,
    val denyPredicates: Set<String>,
    val enabledPredicates: Set<String>,
    val failedVisibilityPredicates: Set<String>,
    val failedEnabledPredicates: Set<String>,
    val deniedByPredicates: Set<String>,
)
