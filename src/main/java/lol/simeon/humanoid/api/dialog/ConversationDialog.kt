/*
 * Defines a dialog as a map of nodes keyed by id, serialized under the name conversation.
 */
package lol.simeon.humanoid.api.dialog

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Graph-based dialog definition.
 */
@Serializable
@SerialName("conversation")
public data class ConversationDialog(
    override val dialogId: String? = null,
    override val presentation: DialogPresentationPolicy = DialogPresentationPolicy(),
    val startNodeId: String,
    val nodes: Map<String, DialogNode>,
) : HumanoidDialogDefinition {
    init {
        // An empty nodes map always fails this check, so every instance has at least one node.
        require(nodes.containsKey(startNodeId)) {
            "ConversationDialog.startNodeId must exist in nodes."
        }
    }
}
