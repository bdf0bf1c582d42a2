package com.obnelia.launcher.ui.home

/** Outline style drawn around a platform logo. */
sealed interface PlatformLogoOutline {
    /**
     * Carries no data, unlike [Silhouette]; a separate state from [Rect].
     */
    data object Pending : PlatformLogoOutline

    data object Rect : PlatformLogoOutline

    /**
     * Silhouette ring built from [ringData]; [uniformHighlight] selects a uniform highlight.
     */
    data class Silhouette(
        val ringData: OutlineRingData,
        val uniformHighlight: Boolean,
    ) : PlatformLogoOutline
}
