/*
 * Holds the shared dimensions, animation timings and tuning ranges for the home screen and its
 * carousel, grids, action bars and overlays. Sizes are Compose dp values, durations are
 * milliseconds, and scale and ratio settings each come as a min, max, default and step set. The
 * only logic is platformGridCountRange, which picks the allowed platform grid count from the card
 * shape and the grid orientation.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.ui.unit.dp

object HomeLayoutDefaults {
    // Screen padding
    val ScreenHorizontalPadding = 28.dp
    val screenTopPadding = 20.dp
    val ScreenBottomPadding = 20.dp
    val SectionSpacing = 12.dp
    // Read under both names: the home views use the lower-case ones.
    @get:JvmName("screenHorizontalPaddingLower") val screenHorizontalPadding get() = ScreenHorizontalPadding
    @get:JvmName("sectionSpacingLower") val sectionSpacing get() = SectionSpacing

    val cardCornerRadius = 12.dp
    val topBarVerticalPadding = 0.dp
    val topBarMinHeight = 40.dp
    val StatusBarVerticalPadding = 0.dp

    val CarouselItemSpacing = 24.dp
    val CarouselContentPaddingEnd = 600.dp
    /**
     * The scale runs from 1.0 to 2.0 in 0.1 steps, giving 11 values, with 1.5 as the default.
     */
    const val CarouselFocusScaleMin = 1.0f
    const val CarouselFocusScaleMax = 2.0f
    const val CarouselFocusScaleDefault = 1.5f
    const val CarouselFocusScaleStep = 0.1f
    /**
     * The ratio runs from 0.5 to 1.0 in 0.05 steps, giving 11 values; the default sits at the top
     * of the range.
     */
    const val CarouselHeightBudgetRatioMin = 0.5f
    const val CarouselHeightBudgetRatioMax = 1.0f
    const val CarouselHeightBudgetRatioDefault = 1.0f
    const val CarouselHeightBudgetRatioStep = 0.05f
    val CarouselContentPaddingVertical = 8.dp
    /**
     * This holds the name of a typography style as a string, not the style object itself.
     */
    const val CarouselTitleTextStyle = "titleLarge"

    // Settings panel dimensions
    val settingsSlideDistance = 600.dp
    val SettingsPanelHeight = 300.dp

    // Bottom action bar dimensions
    val bottomBarPaddingVertical = 6.dp
    val actionBarCenterItemSpacing = 12.dp
    val ActionHintPaddingHorizontal = 6.dp
    val ActionHintPaddingVertical = 2.dp
    val actionButtonPaddingHorizontal = 8.dp
    val actionButtonPaddingVertical = 4.dp
    val actionIconSize = 20.dp

    // Placeholder icon size
    val PlaceholderIconSize = 48.dp

    // Animation durations
    const val ActionBarSlideDurationMs = 300
    const val ActionBarFadeDurationMs = 200
    const val DrawerFadeDurationMs = 200
    const val DrawerAlphaFadeDurationMs = 180
    const val ContentPaddingAnimDurationMs = 300

    // Game card dimensions
    val GameCardSize = 200.dp
    const val GamesBrowserScale = 0.8f
    const val CollectionScaleDurationMs = 500
    const val CollectionMoveDurationMs = 500
    const val CollectionScaleDelayMs = 400
    val collectionGridHorizontalPadding = 12.dp
    val collectionGridVerticalPadding = 16.dp
    val collectionGridSpacing = 16.dp
    val collectionPreviewCardWidth = 68.dp
    val collectionPreviewOverflowPadding = 12.dp
    const val CollectionCardScaleTarget = 1.4f
    const val CollectionCardFocusedScale = 1.05f
    const val CollectionGamesScaleStart = 0.9f
    const val CollectionGridScaleTarget = 0.95f
    const val CollectionPreviewMaxCards = 5
    const val CollectionPreviewOverlapPercent = 0.6f
    const val CollectionPreviewEnterScale = 1.05f
    const val CollectionPreviewEnterSpread = 1.0f
    const val GamesBrowserAlphaThreshold = 0.05f
    const val GamesEntryAnimDurationMs = 600
    const val GridItemSpacingDp = 16f
    const val GridSplitWidthFraction = 0.6f

    // Game card dimensions
    val minGameCardHeight = 200.dp
    val maxGameCardHeight = 600.dp

    // Game card title spacing
    val GameCardTitleSpacing = 12.dp

    // Platform grid column counts
    const val DefaultPlatformGridColumns = 4
    const val MinPlatformGridColumns = 2
    const val MaxPlatformGridColumns = 8

    const val PlatformBrowserVisibilityThreshold = 0.01f
    const val PlatformTransitionDurationMs = 600
    const val DefaultLaunchAnimHeightRatio = 0.9f
    // Game carousel edge padding
    val CarouselEdgeActivePadding = 16.dp

    // Adaptive grid card dimensions
    const val DefaultGridCardSizeDp = 120f
    const val MinGridCardSizeDp = 80f
    const val MaxGridCardSizeDp = 160f
    const val GridCardSizeStepDp = 4f

    // Adaptive carousel card dimensions
    const val MaxPortraitHorizontalRows = 4
    const val MaxHorizontalRows = 6
    const val UltraWideAspectRatioThreshold = 2.05f
    const val UltraWideMinHeightRatio = 0.65f
    const val UltraWideHeightRatioAdjustment = 0.012f

    // Adaptive grid column policy
    const val MinPortraitVerticalColumns = 3

    // Action bar center max width relative to parent
    const val ActionBarCenterMaxWidthFraction = 0.5f

    // Width breakpoint for stacking left/right action groups
    const val ActionBarStackedWidthThresholdDp = 720

    // Scraping overlay pill badge dimensions
    val ScrapingOverlayPaddingHorizontal = 10.dp
    val ScrapingOverlayPaddingVertical = 4.dp
    const val ScrapingOverlayMaxGameNameLength = 25
    const val ScrapingOverlayCornerRadiusPercent = 50
    const val ScrapingOverlayZIndex = 9000f
    const val ScrapingOverlayMaxWidthFraction = 0.35f

    // Auto-hide delays (milliseconds)
    const val AutoHideDelayMs = 3_000L

    /**
     * This gap is in pixels, not dp like most sizes here.
     */
    const val PopupAnchorGapPx = 24
    val actionBarSlideDistance = 80.dp
    /**
     * The value is negative so the top bar slides upward, off the top edge, while the action bar's
     * positive distance moves it down.
     */
    val topBarSlideDistance = (-80).dp

    /**
     * Gives the count range for a platform grid. Horizontal grids allow 2..4 for vertical cards
     * and 2..6 for any other shape. Vertical grids allow 3..8 for vertical cards and 2..8
     * otherwise, so a horizontal grid of vertical cards gives 2..4. Every bound except the
     * vertical maximum is a literal here, so MinPlatformGridColumns does not limit it.
     */
    fun platformGridCountRange(
        cardShape: PlatformGridCardShape,
        orientation: PlatformGridOrientation,
    ): IntRange {
        val isVerticalCardShape = cardShape == PlatformGridCardShape.Vertical
        return when (orientation) {
            PlatformGridOrientation.Horizontal -> {
                val minColumns = 2
                val maxColumns = if (isVerticalCardShape) 4 else 6
                minColumns..maxColumns
            }
            PlatformGridOrientation.Vertical -> {
                val minColumns = if (isVerticalCardShape) 3 else 2
                val maxColumns = MaxPlatformGridColumns
                minColumns..maxColumns
            }
        }
    }
}
