package com.obnelia.launcher.ui.home

/**
 * The platform card owns its background video while the browser is visible, the card
 * background is shown and that background is a video.
 */
internal fun shouldPlatformCardOwnBackgroundVideo(
    platformBrowserVisible: Boolean,
    cardBackgroundVisible: Boolean,
    backgroundIsVideo: Boolean,
): Boolean =
    platformBrowserVisible && cardBackgroundVisible && backgroundIsVideo

/**
 * Platform-card videos only play while the card is active and no animation suspension,
 * rapid scrolling or reordering is in progress.
 */
internal fun shouldPlayPlatformCardVideo(
    isVideo: Boolean,
    isActive: Boolean,
    animationsSuspended: Boolean,
    rapidScrolling: Boolean = false,
    reorderActive: Boolean = false,
): Boolean =
    isVideo && isActive && !animationsSuspended && !rapidScrolling && !reorderActive
