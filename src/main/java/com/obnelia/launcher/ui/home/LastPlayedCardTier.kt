package com.obnelia.launcher.ui.home

/**
 * The richness tier of a card state. Each tier names which hero parts render.
 *
 * - [Full]: the title (up to 3 lines) and the timestamp row.
 * - [Compact]: the title (up to 2 lines), no timestamp row.
 * - [CoverAndPlay]: no title and no timestamp row.
 */
internal enum class LastPlayedCardTier {
    Full,
    Compact,
    /**
     * CoverAndPlay still reports a titleMaxLines of 2 while showsTitle is false, so titleMaxLines
     * alone does not say whether a title renders.
     */
    CoverAndPlay;

    /** True when the hero shows the timestamp row — Full only. */
    val showsTimestamp: Boolean get() = this == Full

    /** True when the hero shows the game-name title — false only in CoverAndPlay. */
    val showsTitle: Boolean get() = this != CoverAndPlay

    /** The title's maxLines cap — 3 for Full, 2 for Compact and CoverAndPlay. */
    val titleMaxLines: Int get() = if (this == Full) TITLE_MAX_LINES else TITLE_MAX_LINES_TIGHT

    /**
     * Each property singles out only Full or CoverAndPlay, so any added tier defaults to a title,
     * 2 lines and no timestamp.
     */
    companion object {
        /** The title wrap cap in the Full tier. */
        const val TITLE_MAX_LINES = 3

        /** The title wrap cap in the tighter tiers. */
        const val TITLE_MAX_LINES_TIGHT = 2
    }
}
