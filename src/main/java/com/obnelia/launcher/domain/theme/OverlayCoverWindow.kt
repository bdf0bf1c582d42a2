package com.obnelia.launcher.domain.theme

/**
 * Resolves the aspect ratio of the cover window an overlay is drawn around.
 *
 * Precedence (highest first):
 *  1. [AppearanceSource.Manual] -> [OverlayConfig.coverAspectRatio].
 *  2. [AppearanceSource.Theme] with a non-null [OverlayConfig.coverAspectRatioSpecified].
 *  3. The caller's [platformCoverAspect].
 */
object OverlayCoverWindow {
    /** Portrait fallback cover aspect (2:3). */
    const val DEFAULT_COVER_ASPECT = 2f / 3f

    /** The cover window aspect for a resolved overlay. */
    fun perSource(overlay: ResolvedOverlay, platformCoverAspect: Float): Float =
        windowForSource(overlay.source, overlay.config, platformCoverAspect)

    /**
     * Manual uses the configured ratio, Theme uses its explicitly specified ratio when present,
     * everything else falls back to [platformCoverAspect].
     */
    fun windowForSource(
        source: AppearanceSource,
        config: OverlayConfig,
        platformCoverAspect: Float,
    ): Float = when (source) {
        is AppearanceSource.Manual -> config.coverAspectRatio
        is AppearanceSource.Theme ->
            config.coverAspectRatioSpecified ?: platformCoverAspect
        else -> platformCoverAspect
    }

    /**
     * The effective cover window aspect: [perSource] when the overlay is enabled and has an
     * image, otherwise [platformCoverAspect].
     */
    fun effective(overlay: ResolvedOverlay, platformCoverAspect: Float): Float =
        if (overlay.config.enabled && !overlay.imageUri.isNullOrBlank()) {
            // Both checks are needed. An enabled config whose imageUri is null, empty or
            // whitespace-only is treated as having no overlay, so it cannot change the cover
            // shape.
            perSource(overlay, platformCoverAspect)
        } else {
            // A disabled or image-less overlay keeps the platform aspect. For example, a Manual
            // config with coverAspectRatio 1.0 still yields 0.6667 for a 2:3 platform.
            platformCoverAspect
        }
}
