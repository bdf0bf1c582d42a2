package com.obnelia.launcher.ui.home

import com.obnelia.launcher.R

/**
 * Policy for rendering text that overflows its container, such as long game titles.
 */
enum class TitleOverflowMode {
    /** Scroll the overflowing text. The default. */
    Scroll,

    /** Wrap long text across additional lines rather than truncating or scrolling it. */
    Wrap,
    ;

    companion object {
        /**
         * A null or unrecognised saved name falls back to Scroll. Matching is exact and
         * case-sensitive, so renaming an entry resets stored choices.
         */
        fun fromName(name: String?): TitleOverflowMode = name?.let { saved -> entries.firstOrNull { it.name == saved } } ?: Scroll
    }
}

fun TitleOverflowMode.labelResId(): Int =
    when (this) {
        TitleOverflowMode.Scroll -> R.string.title_overflow_scroll
        TitleOverflowMode.Wrap -> R.string.title_overflow_wrap
    }
