package com.obnelia.launcher.ui.home.slidelayout

/** One document problem: the shorthand code, its severity and a message. */
data class SlideCanvasIssue(
    val code: SlideCanvasIssueCode,
    val severity: Severity,
    val message: String,
) {
    /** How serious an issue is. */
    enum class Severity {
        /**
         * Only two levels, so a `when` over Severity needs no else.
         */
        Error,
        Warning,
    }
}
