/*
 * Carries the text, choices, owning session and start effect for one dialog step; the two
 * companion factories differ only in the randomLine flag and whether options are kept.
 */
package lol.simeon.humanoid.core.dialog

import lol.simeon.humanoid.api.dialog.DialogOption

/**
 * Dialog presentation payload.
 */
public data class DialogPresentation(
    val text: String,
    val options: List<DialogOption>,
    val session: ActiveDialogSession,
    val randomLine: Boolean,
    val startEffect: DialogStartEffect,
) {
    companion object {
        /**
         * Builds a single random line: options are always empty and randomLine is true.
         */
        fun randomLine(text: String, session: ActiveDialogSession, startEffect: DialogStartEffect): DialogPresentation {
            return DialogPresentation(
                text = text,
                options = emptyList(),
                session = session,
                randomLine = true,
                startEffect = startEffect,
            )
        }

        /**
         * Builds a conversation step that keeps the given options, which may be empty, and sets
         * randomLine to false.
         */
        fun conversation(
            text: String,
            options: List<DialogOption>,
            session: ActiveDialogSession,
            startEffect: DialogStartEffect,
        ): DialogPresentation {
            return DialogPresentation(
                text = text,
                options = options,
                session = session,
                randomLine = false,
                startEffect = startEffect,
            )
        }
    }
}
