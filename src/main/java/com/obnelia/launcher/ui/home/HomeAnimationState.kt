/*
 * Derives home-screen layout and animation decisions from plain inputs: the launch animation's
 * target card size from screen aspect ratio and density, remembered holders for launch, platform
 * and collection transitions, content paddings, and action-bar collection flags. The helpers below
 * take values rather than reading state, so callers pass current flags on each composition.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
internal fun calculateLaunchAnimationTargetSize(baseCardHeight: androidx.compose.ui.unit.Dp): LaunchAnimationTargetSize {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Both dimensions are floored at 1 so a zero-size configuration cannot divide by zero; 915x411
    // dp gives about 2.23, which takes the smaller wide-screen fill ratio instead of 0.9.
    val aspectRatio = configuration.screenWidthDp.coerceAtLeast(1).toFloat() / configuration.screenHeightDp.coerceAtLeast(1)
    val windowFillRatio = if (aspectRatio > 2.05f) {
        (0.88799995f).coerceAtLeast(0.65f)
    } else {
        0.9f
    }

    val scaledCardHeight = baseCardHeight * windowFillRatio
    val targetCardHeight = with(density) {
        // The scaled height is clamped to the card height limits before converting to pixels.
        scaledCardHeight.coerceIn(HomeLayoutDefaults.minGameCardHeight, HomeLayoutDefaults.maxGameCardHeight).toPx()
    }
    // Cover width keeps a 2:3 ratio, so a 300px height gives 200px.
    val targetCoverWidth = targetCardHeight * (2f / 3f)

    return LaunchAnimationTargetSize(heightPx = targetCardHeight, widthPx = targetCoverWidth)
}

@Composable
internal fun rememberLaunchAnimationState(): LaunchAnimationState {
    return remember { LaunchAnimationState() }
}

@Composable
internal fun rememberPlatformTransitionState(): PlatformTransitionState {
    return remember { PlatformTransitionState() }
}

@Composable
internal fun rememberCollectionTransitionState(): CollectionTransitionState {
    return remember { CollectionTransitionState() }
}

internal fun centerNeedsWideLayout(isCollectionsGrid: Boolean, hasCollectionCenter: Boolean): Boolean =
    isCollectionsGrid || hasCollectionCenter

internal fun overlayContentPadding(insetDp: Dp, fallbackDp: Dp): Dp = maxOf(insetDp, fallbackDp)

/**
 * Order matters: a grid under the bar gets no padding even while the bar is visible.
 */
internal fun treeContentPadding(
    underBarGrid: Boolean,
    barVisible: Boolean,
    barHeightDp: Dp,
    hiddenPaddingDp: Dp,
): Dp = when {
    underBarGrid -> 0.dp
    barVisible -> barHeightDp
    else -> hiddenPaddingDp
}

internal fun canShowGameViewMode(isCollectionsActivePlatform: Boolean, collectionId: String?): Boolean =
    !isCollectionsActivePlatform || collectionId != null

/**
 * A 56dp bar with 40dp padding leaves 16dp; padding taller than the bar yields 0.
 */
internal fun complementInsetDp(barHeightDp: Dp, contentPaddingDp: Dp): Dp =
    (barHeightDp - contentPaddingDp).coerceAtLeast(0.dp)

internal fun computeActionBarCollectionState(
    selectedCollectionId: String?,
    isExitingCollection: Boolean,
    isCollectionsListLoaded: Boolean,
    isCollectionsActive: Boolean,
    isGamesLevel: Boolean,
): ActionBarCollectionState {
    // While a collection is exiting, the flags are computed as if none were selected.
    val effectiveCollectionId = if (isExitingCollection) null else selectedCollectionId
    return ActionBarCollectionState(
        isViewingCollection = isCollectionsActive && effectiveCollectionId != null,
        isCollectionsGrid = isCollectionsListLoaded && effectiveCollectionId == null && isGamesLevel,
        showViewModeChip = canShowGameViewMode(isCollectionsActive, effectiveCollectionId),
    )
}

/**
 * With the platform browser enabled, an exit reports the Platforms level early; otherwise the
 * level passes through.
 */
internal fun computeEffectiveBrowsingLevel(
    browsingLevel: BrowsingLevel,
    isExiting: Boolean,
    enablePlatformBrowser: Boolean,
): BrowsingLevel =
    if (enablePlatformBrowser && isExiting) BrowsingLevel.Platforms else browsingLevel
