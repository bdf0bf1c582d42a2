package com.obnelia.launcher.ui.home

/**
 * Which media layers animate during a platform slide; all enabled by default.
 */
data class PlatformSlideAnimationPolicy(
    val animateBackgroundMedia: Boolean = true,
    val animateLogoMedia: Boolean = true,
    val animatePreviewMedia: Boolean = true,
    val highlightPreviewFan: Boolean = true
)
