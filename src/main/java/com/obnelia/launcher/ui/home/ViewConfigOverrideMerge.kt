/*
 * Layers a platform's stored view overrides onto the global carousel, grid and list layout
 * configs, producing new configs rather than changing the receivers. Each mergedWith copies its
 * receiver and takes an override field only when it is non-null; otherwise the global value stays.
 * String-stored enums go through safeEnumValueOf or a type's fromName, and metadata field lists go
 * through decodeGameMetadataFields. In each case a null result falls back to the global value. The
 * carousel merge runs two copy steps in sequence, while the grid and list merges use one copy
 * each.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.entities.PlatformViewConfig
import com.obnelia.launcher.ui.home.metadata.decodeGameMetadataFields
import com.obnelia.launcher.ui.home.slidelayout.SlideScrimStrength

/**
 * Parse a persisted enum *name*, mapping null/garbage to null rather than throwing. The per-platform
 * overrides store enums as `String`; an unrecognized name falls back to whatever the caller treats
 * as the default.
 */
internal inline fun <reified T : Enum<T>> safeEnumValueOf(name: String?): T? {
    // A missing name returns null before enumValueOf runs, so a null stored value behaves the same
    // as an unrecognized one.
    name ?: return null
    return try {
        // enumValueOf matches the declared constant name exactly, including case; any other string
        // throws IllegalArgumentException.
        enumValueOf<T>(name)
    } catch (e: IllegalArgumentException) {
        // Returning null instead of rethrowing lets every caller write `safeEnumValueOf(x) ?:
        // globalValue`. A bad persisted name therefore degrades to the global setting instead of
        // crashing the merge.
        null
    }
}

/**
 * Apply [override] onto the global [CarouselLayoutConfig], field by field.
 *
 * - Present override field wins.
 * - String enums are parsed tolerantly via [safeEnumValueOf]. An unrecognized name keeps the
 *   corresponding global value rather than throwing.
 */
internal fun CarouselLayoutConfig.mergedWith(override: PlatformViewConfig): CarouselLayoutConfig {
    // The first copy handles alignment, title, spacing and scale fields. Its result is the
    // receiver of withCarouselPresentation, so the presentation toggles are layered on top and
    // both sets of overrides survive. Numeric overrides such as carouselFocusScale pass through
    // unchecked. For example, a null focus scale keeps the global focusScale, and a
    // carouselTitlePosition string that names no constant keeps the global titlePosition.
    return copy(
        verticalAlignment = safeEnumValueOf<CarouselVerticalAlignment>(override.carouselVerticalAlignment)
            ?: verticalAlignment,
        horizontalAlignment = safeEnumValueOf<CarouselHorizontalAlignment>(override.carouselHorizontalAlignment)
            ?: horizontalAlignment,
        titlePosition = safeEnumValueOf<CarouselTitlePosition>(override.carouselTitlePosition)
            ?: titlePosition,
        nameDisplay = safeEnumValueOf<CarouselNameDisplay>(override.carouselNameDisplay)
            ?: nameDisplay,
        titleStyle = safeEnumValueOf<CarouselTitleStyle>(override.carouselTitleStyle)
            ?: titleStyle,
        metadataFields = decodeGameMetadataFields(override.carouselMetadataFields)
            ?: metadataFields,
        showCardOutline = override.carouselShowCardOutline ?: showCardOutline,
        reverseOrderWhenRightAligned = override.carouselReverseOrderWhenRightAligned
            ?: reverseOrderWhenRightAligned,
        basePageSpacing = override.carouselBasePageSpacing ?: basePageSpacing,
        translationMultiplier = override.carouselTranslationMultiplier ?: translationMultiplier,
        heightRatio = override.carouselHeightRatio ?: heightRatio,
        focusScale = override.carouselFocusScale ?: focusScale,
        titleAnchor = safeEnumValueOf<CarouselTitleAnchor>(override.carouselTitleAnchor)
            ?: titleAnchor,
        animateActiveCard = override.carouselAnimateActiveCard ?: animateActiveCard,
    ).withCarouselPresentation(override)
}

/** Applies the mode-independent presentation toggles of [override]. */
private fun CarouselLayoutConfig.withCarouselPresentation(override: PlatformViewConfig): CarouselLayoutConfig = copy(
    showAchievements = override.carouselShowAchievements ?: showAchievements,
    balancedLogo = override.carouselBalancedLogo ?: balancedLogo,
    metadataFirst = override.carouselMetadataFirst ?: metadataFirst,
    titleReadabilityShadingEnabled = override.carouselTitleReadabilityShadingEnabled
        ?: titleReadabilityShadingEnabled,
    titleReadabilityShadingStrength = safeEnumValueOf<SlideScrimStrength>(
        override.carouselTitleReadabilityShadingStrength
    ) ?: titleReadabilityShadingStrength,
)

/**
 * Grid fields merge the same way, except that detail pane mode and title display are parsed by the
 * enums' own fromName. The global value is kept only when fromName returns null. Override names
 * differ from target names in one place: gridPaneShowVideo feeds paneShowScreenshotVideo.
 */
internal fun GridLayoutConfig.mergedWith(override: PlatformViewConfig): GridLayoutConfig = copy(
    cardSizeDp = override.gridCardSizeDp ?: cardSizeDp,
    showCardOutline = override.gridShowCardOutline ?: showCardOutline,
    animateActiveCard = override.gridAnimateActiveCard ?: animateActiveCard,
    detailPaneMode = GridDetailPaneMode.fromName(override.gridDetailPaneMode) ?: detailPaneMode,
    paneShowCover = override.gridPaneShowCover ?: paneShowCover,
    paneShowScreenshotVideo = override.gridPaneShowVideo ?: paneShowScreenshotVideo,
    paneShowLogo = override.gridPaneShowLogo ?: paneShowLogo,
    metadataFields = decodeGameMetadataFields(override.gridMetadataFields) ?: metadataFields,
    titleDisplay = GridTitleDisplay.fromName(override.gridTitleDisplay) ?: titleDisplay,
)

/** Parity with [mergedWith]: apply an override field-by-field, tolerant enum/bool de-stringification. */
internal fun ListLayoutConfig.mergedWith(override: PlatformViewConfig): ListLayoutConfig = copy(
    animateActiveCard = override.listAnimateActiveCard ?: animateActiveCard,
    showCoverArt = override.listShowCoverArt ?: showCoverArt,
    showScreenshotVideo = override.listShowVideo ?: showScreenshotVideo,
    showLogo = override.listShowLogo ?: showLogo,
    metadataFields = decodeGameMetadataFields(override.listMetadataFields) ?: metadataFields,
    showCardOutline = override.listShowCardOutline ?: showCardOutline,
    titleReadabilityShadingEnabled =
        override.listTitleReadabilityShadingEnabled ?: titleReadabilityShadingEnabled,
    titleReadabilityShadingStrength = safeEnumValueOf<SlideScrimStrength>(
        override.listTitleReadabilityShadingStrength
    ) ?: titleReadabilityShadingStrength,
    coverSide = ListCoverSide.fromName(override.listCoverSide) ?: coverSide,
    nameDisplay = ListNameDisplay.fromName(override.listNameDisplay) ?: nameDisplay,
    paneWidth = ListPaneWidth.fromName(override.listPaneWidth) ?: paneWidth,
)
