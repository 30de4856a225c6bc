/*
 * Checks DialogValidator.validate on one conversation built to contain each kind of fault. The
 * sorted issue codes, with the "conversation." prefix removed, are compared once with known action
 * and predicate ids passed and once without them.
 */
package lol.simeon.humanoid

import lol.simeon.humanoid.api.dialog.ConversationDialog
import lol.simeon.humanoid.api.dialog.DialogNode
import lol.simeon.humanoid.api.dialog.DialogOption
import lol.simeon.humanoid.api.dialog.DialogPredicateSet
import lol.simeon.humanoid.dialog.runtime.DialogValidationSeverity
import lol.simeon.humanoid.dialog.runtime.DialogValidator
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DialogValidatorTest {
    @Test
    fun `validate reports each fault of a conversation by its code`() {
        // Faults by code: "Go" targets the missing node "gone", "Stay" has no target, close or
        // action, and "Act" repeats the node's analytics id "hi". "shop" is not among the known
        // actions, "vip" is not among the known predicates, and nothing leads to "lost".
        val dialog = ConversationDialog(
            startNodeId = "a",
            nodes = mapOf(
                "a" to DialogNode(
                    "Hi",
                    analyticsId = "hi",
                    options = listOf(
                        DialogOption("Go", nextNodeId = "gone"),
                        DialogOption("Stay"),
                        DialogOption("Act", actionId = "shop", analyticsId = "hi", enabled = DialogPredicateSet(denyIfAny = setOf("vip"))),
                    ),
                ),
                "lost" to DialogNode("Alone", listOf(DialogOption("Bye", closesDialog = true))),
            ),
        )
        val issues = DialogValidator.validate(dialog, setOf("trade"), setOf("member"))
        assertEquals(
            listOf("dead_option", "duplicate_option_analytics", "missing_target", "unknown_action", "unknown_predicate", "unreachable_node"),
            issues.map { it.code.removePrefix("conversation.") }.sorted(),
        )
        // A missing target is an ERROR, the severity that stops a dialog from opening on
        // right-click.
        assertEquals(DialogValidationSeverity.ERROR, issues.single { it.code == "conversation.missing_target" }.severity)
        // Without known ids the action and predicate checks are off.
        assertEquals(
            listOf("dead_option", "duplicate_option_analytics", "missing_target", "unreachable_node"),
            DialogValidator.validate(dialog).map { it.code.removePrefix("conversation.") }.sorted(),
        )
    }
}
