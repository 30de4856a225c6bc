// Stand-in of the Paper server for this project: a dialog's kind and buttons (notice or multi-action).
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class DialogType {
    public enum Kind {
        NOTICE,
        MULTI_ACTION
    }

    private final Kind kind;
    private final List<ActionButton> actions;
    private final ActionButton exitAction;
    private final int columns;

    private DialogType(Kind kind, List<ActionButton> actions, ActionButton exitAction, int columns) {
        this.kind = kind;
        this.actions = List.copyOf(actions);
        this.exitAction = exitAction;
        this.columns = columns;
    }

    /** A notice: a message with one button. */
    public static DialogType notice(ActionButton action) {
        return new DialogType(Kind.NOTICE, List.of(Objects.requireNonNull(action, "action")), null, 1);
    }

    /** Buttons laid out in columns, with an optional (nullable) exit button. */
    public static DialogType multiAction(List<ActionButton> actions, ActionButton exitAction, int columns) {
        return new DialogType(Kind.MULTI_ACTION, actions, exitAction, columns);
    }

    public Kind getKind() {
        return kind;
    }

    /** The notice's single button, or the multi-action's buttons (without the exit button). */
    public List<ActionButton> getActions() {
        return actions;
    }

    /** The notice's button (null for a multi-action). */
    public ActionButton getAction() {
        return kind == Kind.NOTICE ? actions.get(0) : null;
    }

    /** The multi-action's exit button, or null. */
    public ActionButton getExitAction() {
        return exitAction;
    }

    public int getColumns() {
        return columns;
    }

    /** Every button: the actions, then the exit button if any. */
    public List<ActionButton> getButtons() {
        List<ActionButton> buttons = new ArrayList<>(actions);
        if (exitAction != null) {
            buttons.add(exitAction);
        }
        return buttons;
    }
}
