package com.obnelia.launcher.ui.home.slidelayout

/**
 * The availability policy: a single function of (settings, content, canvas
 * activity).
 *
 * On the canvas path the preview and last-played tiles depend only on content;
 * otherwise the visibility settings also apply.
 *
 * `keepPlaceholders` is passed through unchanged.
 */
internal fun slideAvailability(
    settings: SlideVisibilitySettings,
    data: SlideContentData,
    canvasActive: Boolean,
    keepPlaceholders: Boolean = false,
): SlideContentAvailability {
    // Logo and icon availability never consult the settings on either path. Only the preview and
    // last-played tiles are gated, by showGamePreview and showLastPlayed, and only when the canvas
    // is inactive.
    return SlideContentAvailability(
        hasLogo = data.hasLogo,
        hasIcon = data.hasIcon,
        hasPreviewGames =
            data.hasPreviewGames && (canvasActive || settings.showGamePreview),
        hasLastPlayedGame =
            data.hasLastPlayedGame && (canvasActive || settings.showLastPlayed),
        // Both paths.
        isCollectionsPlatform = data.isCollectionsPlatform,
        canvasActive = canvasActive,
        keepPlaceholders = keepPlaceholders,
    )
}
