/*
 * Checks that behaviours encode to JSON with a type discriminator at every polymorphic level and
 * decode back to equal values, and that dialog definitions refuse invalid data while being
 * decoded.
 */
package lol.simeon.humanoid

import java.util.UUID
import kotlinx.serialization.json.Json
import lol.simeon.humanoid.api.behavior.DialogBehavior
import lol.simeon.humanoid.api.behavior.FollowBehavior
import lol.simeon.humanoid.api.behavior.HumanoidBehavior
import lol.simeon.humanoid.api.behavior.PatrolBehavior
import lol.simeon.humanoid.api.behavior.SerializableLocation
import lol.simeon.humanoid.api.dialog.ConversationDialog
import lol.simeon.humanoid.api.dialog.DialogLine
import lol.simeon.humanoid.api.dialog.DialogNode
import lol.simeon.humanoid.api.dialog.DialogOption
import lol.simeon.humanoid.api.dialog.HumanoidDialogDefinition
import lol.simeon.humanoid.api.dialog.OnInteract
import lol.simeon.humanoid.api.dialog.OnRange
import lol.simeon.humanoid.api.dialog.RandomLineDialog
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class BehaviorSerializationTest {
    @Test
    fun `behaviours and their dialogs round-trip with their discriminators`() {
        val point = SerializableLocation("world", 1.5, 65.0, 2.5, yaw = 90f)
        val conversation = ConversationDialog(
            dialogId = "greet",
            startNodeId = "a",
            nodes = mapOf(
                "a" to DialogNode("Hi", listOf(DialogOption("More", nextNodeId = "b"))),
                "b" to DialogNode("Bye", listOf(DialogOption("Ok", closesDialog = true))),
            ),
        )
        // Each behaviour maps to the type values its JSON must contain: its own, plus the trigger
        // and dialog types for a DialogBehavior.
        val cases = mapOf<HumanoidBehavior, List<String>>(
            PatrolBehavior(listOf(point, point.copy(x = 7.5)), loop = false) to listOf("patrol"),
            FollowBehavior(UUID.randomUUID(), 3.0) to listOf("follow"),
            DialogBehavior(OnInteract, conversation) to listOf("dialog", "on_interact", "conversation"),
            DialogBehavior(OnRange(range = 6.0), RandomLineDialog(lines = listOf(DialogLine("a"), DialogLine("b")))) to
                listOf("dialog", "on_range", "random_line"),
        )
        cases.forEach { (behavior, names) ->
            val text = Json.encodeToString(HumanoidBehavior.serializer(), behavior)
            // A plain substring check, so it relies on the default Json instance writing no spaces
            // around the colon.
            names.forEach { assertTrue("\"type\":\"$it\"" in text, text) }
            // The decoded value must equal the original, so no field may be lost or replaced by a
            // default on the way.
            assertEquals(behavior, Json.decodeFromString(HumanoidBehavior.serializer(), text))
        }
    }

    @Test
    fun `decoding rejects a missing start node and an empty line list`() {
        // Returns the message of the IllegalArgumentException decoding must throw; any other
        // exception type, or none, fails the test.
        fun decode(text: String) = assertThrows<IllegalArgumentException> {
            Json.decodeFromString(HumanoidDialogDefinition.serializer(), text)
        }.message
        // The start node x is absent from nodes, which holds only y.
        assertEquals(
            "ConversationDialog.startNodeId must exist in nodes.",
            decode("""{"type":"conversation","startNodeId":"x","nodes":{"y":{"text":"Hi"}}}"""),
        )
        // An empty lines array must be refused, so a decoded random-line dialog has at least one
        // line.
        assertEquals("RandomLineDialog requires at least one line.", decode("""{"type":"random_line","lines":[]}"""))
    }
}
