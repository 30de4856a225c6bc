/*
 * Checks a dialog definition and returns a list of issues, each with a severity, a stable code and
 * a readable message, rather than throwing. Random-line dialogs are checked only for empty or
 * blank lines. Conversation dialogs are first checked for a start node; then each node and its
 * options are checked in turn, all adding to one shared issue list and one shared set of analytics
 * ids. A breadth-first walk from the start node then reports every node that no option chain
 * reaches. Unknown action and predicate ids are reported only when the caller supplies non-empty
 * sets of known ids.
 */
package lol.simeon.humanoid.dialog.runtime

import java.util.ArrayDeque

import lol.simeon.humanoid.api.dialog.ConversationDialog
import lol.simeon.humanoid.api.dialog.DialogOption
import lol.simeon.humanoid.api.dialog.DialogPredicateSet
import lol.simeon.humanoid.api.dialog.HumanoidDialogDefinition
import lol.simeon.humanoid.api.dialog.RandomLineDialog

object DialogValidator {
    /**
     * With both known-id sets empty, the unknown-action and unknown-predicate checks are skipped,
     * so this overload reports only structural problems.
     */
    fun validate(dialog: HumanoidDialogDefinition): List<DialogValidationIssue> =
        validate(dialog, emptySet(), emptySet())

    /**
     * The when has no else branch and is used as an expression, so it must cover every subtype; a
     * new dialog kind has to be added here before this compiles.
     */
    fun validate(
        dialog: HumanoidDialogDefinition,
        knownActionIds: Set<String>,
        knownPredicateIds: Set<String>,
    ): List<DialogValidationIssue> = when (dialog) {
        is RandomLineDialog -> validateRandomLine(dialog)
        is ConversationDialog -> validateConversation(dialog, knownActionIds, knownPredicateIds)
    }

    private fun validateRandomLine(dialog: RandomLineDialog): List<DialogValidationIssue> {
        val issues = mutableListOf<DialogValidationIssue>()
        if (dialog.lines.isEmpty()) {
            issues += DialogValidationIssue(
                severity = DialogValidationSeverity.ERROR,
                code = "random_line.empty",
                message = "Random line dialog has no lines.",
            )
        }
        // Only one warning is added, however many lines are blank.
        if (dialog.lines.any { it.text.isBlank() }) {
            issues += DialogValidationIssue(
                severity = DialogValidationSeverity.WARNING,
                code = "random_line.blank_line",
                message = "Random line dialog contains blank lines.",
            )
        }
        return issues
    }

    private fun validateConversation(
        dialog: ConversationDialog,
        knownActionIds: Set<String>,
        knownPredicateIds: Set<String>,
    ): List<DialogValidationIssue> {
        val issues = mutableListOf<DialogValidationIssue>()
        if (!dialog.nodes.containsKey(dialog.startNodeId)) {
            issues += DialogValidationIssue(
                severity = DialogValidationSeverity.ERROR,
                code = "conversation.missing_start",
                message = "Start node '${dialog.startNodeId}' does not exist.",
            )
            // Returns at once, so a dialog without its start node gets this single error and no
            // node, option or reachability checks.
            return issues
        }

        // Shared by nodes and options, so a node and an option with the same analytics id also
        // count as a duplicate; whichever is seen second gets the warning, and its code depends on
        // whether that one is a node or an option.
        val seenAnalytics = mutableSetOf<String>()
        dialog.nodes.forEach { (nodeId, node) ->
            if (node.text.isBlank()) {
                issues += DialogValidationIssue(
                    severity = DialogValidationSeverity.WARNING,
                    code = "conversation.blank_text",
                    message = "Node '$nodeId' has blank text.",
                )
            }
            validatePredicates(node.visibility, knownPredicateIds, "Node '$nodeId'", issues)
            node.analyticsId?.let { analyticsId ->
                if (!seenAnalytics.add(analyticsId)) {
                    issues += DialogValidationIssue(
                        severity = DialogValidationSeverity.WARNING,
                        code = "conversation.duplicate_node_analytics",
                        message = "Node analytics id '$analyticsId' is duplicated.",
                    )
                }
            }
            // INFO only; the no_exit_path warning below also fires for such a node, because none()
            // is true on an empty list.
            if (node.options.isEmpty()) {
                issues += DialogValidationIssue(
                    severity = DialogValidationSeverity.INFO,
                    code = "conversation.no_options",
                    message = "Node '$nodeId' has no options.",
                )
            }

            val closeOptions = node.options.filter(DialogOption::closesDialog)
            // Labels are grouped after trimming and lowercasing, and blank labels are dropped. For
            // example, close options "Bye" and " bye " give one warning with label 'bye' and a
            // count of 2, while two blank close labels give none.
            val duplicateCloseLabels = closeOptions.groupBy { it.text.trim().lowercase() }
                .filterKeys(String::isNotBlank)
                .filterValues { it.size > 1 }
            duplicateCloseLabels.forEach { (label, matches) ->
                issues += DialogValidationIssue(
                    severity = DialogValidationSeverity.WARNING,
                    code = "conversation.duplicate_close_option",
                    message = "Node '$nodeId' contains ${matches.size} close options with the same label '$label'.",
                )
            }

            node.options.forEachIndexed { index, option ->
                validateOption(
                    dialog = dialog,
                    nodeId = nodeId,
                    index = index,
                    option = option,
                    seenAnalytics = seenAnalytics,
                    knownActionIds = knownActionIds,
                    knownPredicateIds = knownPredicateIds,
                    issues = issues,
                )
            }

            // This overlaps with dead_option: a node whose options all do nothing gets one
            // dead_option warning per option plus this warning.
            if (node.options.none { it.closesDialog || it.nextNodeId != null || it.actionId != null }) {
                issues += DialogValidationIssue(
                    severity = DialogValidationSeverity.WARNING,
                    code = "conversation.no_exit_path",
                    message = "Node '$nodeId' has no explicit close path, action, or next node.",
                )
            }
        }

        // The walk follows every option's nextNodeId, whatever its visibility or enabled
        // predicates say. So a node reached only through an option that is never shown still
        // counts as reachable.
        val reachable = mutableSetOf<String>()
        val queue = ArrayDeque<String>()
        queue += dialog.startNodeId
        while (queue.isNotEmpty()) {
            val nodeId = queue.removeFirst()
            // add returns false for a node already visited, which stops cycles from looping
            // forever.
            if (!reachable.add(nodeId)) continue
            // A target that is not in nodes is still marked reachable but adds nothing to the
            // queue. It cannot appear in the unreachable list, because only keys of nodes are
            // checked.
            dialog.nodes[nodeId]?.options?.mapNotNull(DialogOption::nextNodeId)?.forEach(queue::add)
        }

        (dialog.nodes.keys - reachable).forEach { nodeId ->
            issues += DialogValidationIssue(
                severity = DialogValidationSeverity.WARNING,
                code = "conversation.unreachable_node",
                message = "Node '$nodeId' is unreachable from '${dialog.startNodeId}'.",
            )
        }
        return issues
    }

    /**
     * index is the option's zero-based position in node.options and appears only in the blank-text
     * message.
     */
    private fun validateOption(
        dialog: ConversationDialog,
        nodeId: String,
        index: Int,
        option: DialogOption,
        seenAnalytics: MutableSet<String>,
        knownActionIds: Set<String>,
        knownPredicateIds: Set<String>,
        issues: MutableList<DialogValidationIssue>,
    ) {
        if (option.text.isBlank()) {
            issues += DialogValidationIssue(
                severity = DialogValidationSeverity.WARNING,
                code = "conversation.blank_option",
                message = "Option $index on node '$nodeId' has blank text.",
            )
        }
        option.nextNodeId?.let { nextNodeId ->
            if (!dialog.nodes.containsKey(nextNodeId)) {
                issues += DialogValidationIssue(
                    severity = DialogValidationSeverity.ERROR,
                    code = "conversation.missing_target",
                    message = "Option '${option.text}' on node '$nodeId' points to missing node '$nextNodeId'.",
                )
            }
        }
        validatePredicates(option.visibility, knownPredicateIds, "Option '${option.text}' on node '$nodeId' visibility", issues)
        validatePredicates(option.enabled, knownPredicateIds, "Option '${option.text}' on node '$nodeId' enabled-state", issues)
        option.actionId?.let { actionId ->
            if (knownActionIds.isNotEmpty() && actionId !in knownActionIds) {
                issues += DialogValidationIssue(
                    severity = DialogValidationSeverity.WARNING,
                    code = "conversation.unknown_action",
                    message = "Option '${option.text}' on node '$nodeId' references unknown action id '$actionId'.",
                )
            }
        }
        if (!option.closesDialog && option.nextNodeId == null && option.actionId == null) {
            issues += DialogValidationIssue(
                severity = DialogValidationSeverity.WARNING,
                code = "conversation.dead_option",
                message = "Option '${option.text}' on node '$nodeId' neither closes the dialog nor advances it.",
            )
        }
        option.buttonWidth?.let { buttonWidth ->
            if (buttonWidth !in 1..1024) {
                issues += DialogValidationIssue(
                    severity = DialogValidationSeverity.ERROR,
                    code = "conversation.invalid_button_width",
                    message = "Option '${option.text}' on node '$nodeId' has invalid button width ${option.buttonWidth}.",
                )
            }
        }
        option.analyticsId?.let { analyticsId ->
            if (!seenAnalytics.add(analyticsId)) {
                issues += DialogValidationIssue(
                    severity = DialogValidationSeverity.WARNING,
                    code = "conversation.duplicate_option_analytics",
                    message = "Option analytics id '$analyticsId' is duplicated.",
                )
            }
        }
    }

    private fun validatePredicates(
        predicates: DialogPredicateSet,
        knownPredicateIds: Set<String>,
        location: String,
        issues: MutableList<DialogValidationIssue>,
    ) {
        // An empty set turns the check off, so every predicate id is accepted.
        if (knownPredicateIds.isEmpty()) {
            return
        }
        // Both requireAll and denyIfAny misses use the same issue code, so callers cannot tell the
        // two lists apart by code. An id listed twice is reported twice.
        predicates.requireAll.filterNot(knownPredicateIds::contains).forEach { predicateId ->
            issues += DialogValidationIssue(
                severity = DialogValidationSeverity.WARNING,
                code = "conversation.unknown_predicate",
                message = "$location references unknown predicate id '$predicateId'.",
            )
        }
        predicates.denyIfAny.filterNot(knownPredicateIds::contains).forEach { predicateId ->
            issues += DialogValidationIssue(
                severity = DialogValidationSeverity.WARNING,
                code = "conversation.unknown_predicate",
                message = "$location references unknown predicate id '$predicateId'.",
            )
        }
    }
}
