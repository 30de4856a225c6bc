// Stand-in of the Paper server for this project: a dialog's title, body and closing behaviour.
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.kyori.adventure.text.Component;

public final class DialogBase {
    /**
     * Only CLOSE here; Paper's enum also has NONE and WAIT_FOR_RESPONSE.
     */
    public enum DialogAfterAction {
        CLOSE
    }

    private final Component title;
    private final boolean canCloseWithEscape;
    private final DialogAfterAction afterAction;
    private final List<DialogBody> body;

    private DialogBase(Builder builder) {
        this.title = builder.title;
        this.canCloseWithEscape = builder.canCloseWithEscape;
        this.afterAction = builder.afterAction;
        this.body = List.copyOf(builder.body);
    }

    public static Builder builder(Component title) {
        return new Builder(title);
    }

    public Component getTitle() {
        return title;
    }

    public String getTitleText() {
        return Dialog.plainText(title);
    }

    public boolean canCloseWithEscape() {
        return canCloseWithEscape;
    }

    public DialogAfterAction getAfterAction() {
        return afterAction;
    }

    public List<DialogBody> getBody() {
        return body;
    }

    /** The plain text of each body part. */
    public List<String> getBodyTexts() {
        List<String> texts = new ArrayList<>();
        for (DialogBody part : body) {
            texts.add(part.getText());
        }
        return texts;
    }

    /**
     * This builder has no pause, external title or inputs settings, which Paper's builder offers.
     */
    public static final class Builder {
        private final Component title;
        private boolean canCloseWithEscape = true;
        private DialogAfterAction afterAction = DialogAfterAction.CLOSE;
        private List<? extends DialogBody> body = List.of();

        private Builder(Component title) {
            this.title = Objects.requireNonNull(title, "title");
        }

        public Builder canCloseWithEscape(boolean canCloseWithEscape) {
            this.canCloseWithEscape = canCloseWithEscape;
            return this;
        }

        public Builder afterAction(DialogAfterAction afterAction) {
            this.afterAction = afterAction;
            return this;
        }

        public Builder body(List<? extends DialogBody> body) {
            this.body = body;
            return this;
        }

        public DialogBase build() {
            return new DialogBase(this);
        }
    }
}
