// Stand-in of the Paper server for this project: a dialog that can be shown to a player (base and type).
package io.papermc.paper.dialog;

import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.type.DialogType;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

public final class Dialog implements DialogLike {
    private final DialogBase base;
    private final DialogType type;

    private Dialog(DialogBase base, DialogType type) {
        this.base = base;
        this.type = type;
    }

    /** Builds a dialog: the consumer calls factory.empty() and sets the base and the type on it. */
    public static Dialog create(Consumer<Factory> value) {
        Factory factory = new Factory();
        value.accept(factory);
        if (factory.builder == null) {
            throw new IllegalStateException("Dialog.create: the factory's empty() was never called.");
        }
        return factory.builder.build();
    }

    public DialogBase getBase() {
        return base;
    }

    public DialogType getType() {
        return type;
    }

    /** The plain labels of every button: the actions, then the exit button if any. */
    public List<String> getButtonLabels() {
        List<String> labels = new ArrayList<>();
        for (ActionButton button : type.getButtons()) {
            labels.add(button.getLabelText());
        }
        return labels;
    }

    /** The first button with that plain label, or null. */
    public ActionButton getButton(String label) {
        for (ActionButton button : type.getButtons()) {
            if (button.getLabelText().equals(label)) {
                return button;
            }
        }
        return null;
    }

    /** The plain text of a component: text contents, children included. */
    public static String plainText(Component component) {
        if (component == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        appendPlain(component, text);
        return text.toString();
    }

    private static void appendPlain(Component component, StringBuilder text) {
        if (component instanceof TextComponent) {
            text.append(((TextComponent) component).content());
        }
        for (Component child : component.children()) {
            appendPlain(child, text);
        }
    }

    @Override
    public String toString() {
        return "Dialog{" + base.getTitleText() + ", " + type.getKind() + ", buttons=" + getButtonLabels() + "}";
    }

    /** What Dialog.create hands to its consumer. */
    public static final class Factory {
        private Builder builder;

        private Factory() {
        }

        public Builder empty() {
            builder = new Builder();
            return builder;
        }
    }

    public static final class Builder {
        private DialogBase base;
        private DialogType type;

        private Builder() {
        }

        public Builder base(DialogBase base) {
            this.base = base;
            return this;
        }

        public Builder type(DialogType type) {
            this.type = type;
            return this;
        }

        private Dialog build() {
            return new Dialog(Objects.requireNonNull(base, "base"), Objects.requireNonNull(type, "type"));
        }
    }
}
