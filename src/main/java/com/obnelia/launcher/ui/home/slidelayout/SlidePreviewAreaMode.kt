package com.obnelia.launcher.ui.home.slidelayout

/** What a slide's preview area shows: the game preview, the last played game, or nothing. */
enum class SlidePreviewAreaMode {
    Preview,
    LastPlayed,
    None,
    ;

    companion object {
        /** The mode of the two settings; the game preview wins when both are on. */
        fun of(preview: Boolean, lastPlayed: Boolean): SlidePreviewAreaMode = when {
            preview -> Preview
            lastPlayed -> LastPlayed
            else -> None
        }
    }
}

/** How a resolved preview widget draws: the cover fan, the last played card, or its empty state. */
enum class SlidePreviewDraw {
    Fan,
    Card,
    Empty,
}

/** Why a widget shows a placeholder instead of its content. */
enum class SlidePlaceholderReason {
    NoLogo,
    NoIcon,
    NoGamesToPreview,
    NothingPlayed,
    CollectionsHub,
}
