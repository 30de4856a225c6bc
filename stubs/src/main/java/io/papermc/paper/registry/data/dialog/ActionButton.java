// Stand-in of the Paper server for this project: a dialog button (label, tooltip, width, action).
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import java.util.Objects;
import net.kyori.adventure.text.Component;

public final class ActionButton {
    private final Component label;
    private final Component tooltip;
    private final int width;
    private final DialogAction action;

    private ActionButton(Component label, Component tooltip, int width, DialogAction action) {
        this.label = Objects.requireNonNull(label, "label");
        this.tooltip = tooltip;
        this.width = width;
        this.action = action;
    }

    /** The tooltip and the action may be null (a button without action does nothing). */
    public static ActionButton create(Component label, Component tooltip, int width, DialogAction action) {
        return new ActionButton(label, tooltip, width, action);
    }

    public Component getLabel() {
        return label;
    }

    /** The label as plain text. */
    public String getLabelText() {
        return Dialog.plainText(label);
    }

    /** Null when none. */
    public Component getTooltip() {
        return tooltip;
    }

    public int getWidth() {
        return width;
    }

    /** Null when the button has no action. */
    public DialogAction getAction() {
        return action;
    }

    @Override
    public String toString() {
        return "ActionButton{" + getLabelText() + ", width=" + width + (action == null ? ", no action" : "") + "}";
    }
}
