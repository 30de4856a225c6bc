// Stand-in of the Paper server for this project: a dialog button's action (only the custom-click kind).
package io.papermc.paper.registry.data.dialog.action;

import java.util.Objects;
import net.kyori.adventure.text.event.ClickCallback;

/**
 * Paper's DialogAction is an interface with further kinds, such as staticAction and
 * commandTemplate.
 */
public final class DialogAction {
    private final DialogActionCallback callback;
    private final ClickCallback.Options options;

    private DialogAction(DialogActionCallback callback, ClickCallback.Options options) {
        this.callback = Objects.requireNonNull(callback, "callback");
        this.options = Objects.requireNonNull(options, "options");
    }

    public static DialogAction customClick(DialogActionCallback callback, ClickCallback.Options options) {
        return new DialogAction(callback, options);
    }

    public DialogActionCallback getCallback() {
        return callback;
    }

    public ClickCallback.Options getOptions() {
        return options;
    }
}
