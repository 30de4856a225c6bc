// Stand-in of the Paper server for this project: a piece of a dialog's body (only plain messages).
package io.papermc.paper.registry.data.dialog.body;

import io.papermc.paper.dialog.Dialog;
import java.util.Objects;
import net.kyori.adventure.text.Component;

public final class DialogBody {
    private final Component contents;

    private DialogBody(Component contents) {
        this.contents = Objects.requireNonNull(contents, "contents");
    }

    public static DialogBody plainMessage(Component contents) {
        return new DialogBody(contents);
    }

    public Component getContents() {
        return contents;
    }

    /** The contents as plain text. */
    public String getText() {
        return Dialog.plainText(contents);
    }
}
