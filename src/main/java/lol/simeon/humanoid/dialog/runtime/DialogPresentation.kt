/*
 * Bundles what one dialog turn shows: the text, the presented options and their layout, the
 * session it belongs to, a start effect and optional feedback. The two companion factories set the
 * randomLine flag. A random line carries no options and takes its layout from the session's
 * resolved dialog. A conversation takes both options and layout from the caller.
 */
package lol.simeon.humanoid.dialog.runtime

import lol.simeon.humanoid.api.dialog.DialogOptionLayout

data class DialogPresentation(
    val text: String,
    val options: List<DialogPresentedOption>,
    val optionLayout: DialogOptionLayout,
    val session: ActiveDialogSession,
    val randomLine: Boolean,
    val startEffect: DialogStartEffect,
    val feedback: DialogFeedback? = null,
) {
    companion object {
        /**
         * Options are empty here, yet the layout is still read from
         * session.resolvedDialog.presentation, so the non-null field always holds a value.
         */
        fun randomLine(
            text: String,
            session: ActiveDialogSession,
            startEffect: DialogStartEffect,
            feedback: DialogFeedback? = null,
        ): DialogPresentation {
            return DialogPresentation(
                text = text,
                options = emptyList(),
                optionLayout = session.resolvedDialog.presentation.optionLayout,
                session = session,
                randomLine = true,
                startEffect = startEffect,
                feedback = feedback,
            )
        }

        /**
         * Here the layout comes from the caller, so it may differ from the one in the session's
         * resolved dialog.
         */
        fun conversation(
            text: String,
            options: List<DialogPresentedOption>,
            optionLayout: DialogOptionLayout,
            session: ActiveDialogSession,
            startEffect: DialogStartEffect,
            feedback: DialogFeedback? = null,
        ): DialogPresentation {
            return DialogPresentation(
                text = text,
                options = options,
                optionLayout = optionLayout,
                session = session,
                randomLine = false,
                startEffect = startEffect,
                feedback = feedback,
            )
        }
    }
}
