// Stand-in of the Paper server for this project: what runs when a dialog button with a custom-click action is clicked.
package io.papermc.paper.registry.data.dialog.action;

import net.kyori.adventure.audience.Audience;

@FunctionalInterface
public interface DialogActionCallback {
    /** The response is the dialog's input (null in the stand-in); the audience is who clicked. */
    void accept(Object response, Audience audience);
}
