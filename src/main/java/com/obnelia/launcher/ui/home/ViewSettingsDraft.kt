/*
 * Holds a screen's pending layout edits for the carousel, grid and list views as nullable
 * overrides, and resolves or saves them. A null field means the inherited value is kept. A
 * non-null field is an explicit override, even when it equals the inherited value. The applyTo
 * overloads lay these overrides over a base config to give the effective layout, and hasChanges
 * reports whether any override is set. persistGlobalSettings writes only the non-null overrides
 * into AppSettingsRepository, one view group after another.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.slidelayout.SlideScrimStrength
import com.obnelia.launcher.data.repositories.AppSettingsRepository

/**
 * In-progress editor state for the View settings screen.
 *
 * Each layout field is nullable. Null means the inherited value is used; a non-null value records
 * an explicit override that is laid over the inherited layout config.
 */
data class ViewSettingsDraft(
    val sourceMode: GameViewMode,
    val platformId: String?,
    val platformName: String?,
    /** True when a platform override already exists. */
    val hasExistingOverride: Boolean,

    val carouselHeightRatio: Float? = null,
    val carouselFocusScale: Float? = null,
    val carouselTitleAnchor: CarouselTitleAnchor? = null,
    val carouselTitlePosition: CarouselTitlePosition? = null,
    val carouselNameDisplay: CarouselNameDisplay? = null,
    val carouselTitleStyle: CarouselTitleStyle? = null,
    val carouselVerticalAlignment: CarouselVerticalAlignment? = null,
    val carouselHorizontalAlignment: CarouselHorizontalAlignment? = null,
    val carouselReverseOrderWhenRightAligned: Boolean? = null,
    val carouselAnimateActiveCard: Boolean? = null,
    val carouselMetadataFields: Set<GameMetadataField>? = null,
    val carouselShowCardOutline: Boolean? = null,
    val carouselBalancedLogo: Boolean? = null,
    val carouselMetadataFirst: Boolean? = null,
    val carouselShowAchievements: Boolean? = null,
    val carouselTitleReadabilityShadingEnabled: Boolean? = null,
    val carouselTitleReadabilityShadingStrength: SlideScrimStrength? = null,

    val gridCardSizeDp: Float? = null,
    val gridAnimateActiveCard: Boolean? = null,
    val gridShowCardOutline: Boolean? = null,
    val gridDetailPaneMode: GridDetailPaneMode? = null,
    val gridTitleDisplay: GridTitleDisplay? = null,
    val gridPaneShowCover: Boolean? = null,
    val gridPaneShowScreenshotVideo: Boolean? = null,
    val gridPaneShowLogo: Boolean? = null,
    val gridMetadataFields: Set<GameMetadataField>? = null,

    val listAnimateActiveCard: Boolean? = null,
    val listShowCoverArt: Boolean? = null,
    val listShowScreenshotVideo: Boolean? = null,
    val listShowLogo: Boolean? = null,
    val listPaneWidth: ListPaneWidth? = null,
    val listMetadataFields: Set<GameMetadataField>? = null,
    val listShowCardOutline: Boolean? = null,
    val listTitleReadabilityShadingEnabled: Boolean? = null,
    val listTitleReadabilityShadingStrength: SlideScrimStrength? = null,
    val listCoverSide: ListCoverSide? = null,
    val listNameDisplay: ListNameDisplay? = null
) {
    // True when at least one of the 37 layout override fields is non-null; sourceMode, platformId,
    // platformName and hasExistingOverride are not checked. The test is against null, not against
    // the inherited value, so setting carouselFocusScale to the number the base already has still
    // gives true, and so does an empty metadata-field set. A new layout field must be added to
    // this list as well as to applyTo and the persist functions, or an edit to that field alone
    // leaves hasChanges false.
    val hasChanges: Boolean
        get() = listOf(
            carouselHeightRatio,
            carouselFocusScale,
            carouselTitleAnchor,
            carouselTitlePosition,
            carouselNameDisplay,
            carouselTitleStyle,
            carouselVerticalAlignment,
            carouselHorizontalAlignment,
            carouselReverseOrderWhenRightAligned,
            carouselAnimateActiveCard,
            carouselMetadataFields,
            carouselShowCardOutline,
            carouselBalancedLogo,
            carouselMetadataFirst,
            carouselShowAchievements,
            carouselTitleReadabilityShadingEnabled,
            carouselTitleReadabilityShadingStrength,
            gridCardSizeDp,
            gridAnimateActiveCard,
            gridShowCardOutline,
            gridDetailPaneMode,
            gridTitleDisplay,
            gridPaneShowCover,
            gridPaneShowScreenshotVideo,
            gridPaneShowLogo,
            gridMetadataFields,
            listAnimateActiveCard,
            listShowCoverArt,
            listShowScreenshotVideo,
            listShowLogo,
            listPaneWidth,
            listMetadataFields,
            listShowCardOutline,
            listTitleReadabilityShadingEnabled,
            listTitleReadabilityShadingStrength,
            listCoverSide,
            listNameDisplay
        ).any { it != null }

    /** Overlay only the carousel fields that were explicitly overridden onto an inherited base. */
    fun applyTo(base: CarouselLayoutConfig): CarouselLayoutConfig = base.copy(
        heightRatio = carouselHeightRatio ?: base.heightRatio,
        focusScale = carouselFocusScale ?: base.focusScale,
        titleAnchor = carouselTitleAnchor ?: base.titleAnchor,
        titlePosition = carouselTitlePosition ?: base.titlePosition,
        nameDisplay = carouselNameDisplay ?: base.nameDisplay,
        titleStyle = carouselTitleStyle ?: base.titleStyle,
        verticalAlignment = carouselVerticalAlignment ?: base.verticalAlignment,
        horizontalAlignment = carouselHorizontalAlignment ?: base.horizontalAlignment,
        reverseOrderWhenRightAligned = carouselReverseOrderWhenRightAligned
            ?: base.reverseOrderWhenRightAligned,
        animateActiveCard = carouselAnimateActiveCard ?: base.animateActiveCard,
        metadataFields = carouselMetadataFields ?: base.metadataFields,
        showCardOutline = carouselShowCardOutline ?: base.showCardOutline,
        balancedLogo = carouselBalancedLogo ?: base.balancedLogo,
        metadataFirst = carouselMetadataFirst ?: base.metadataFirst,
        showAchievements = carouselShowAchievements ?: base.showAchievements,
        titleReadabilityShadingEnabled = carouselTitleReadabilityShadingEnabled
            ?: base.titleReadabilityShadingEnabled,
        titleReadabilityShadingStrength = carouselTitleReadabilityShadingStrength
            ?: base.titleReadabilityShadingStrength
    )

    // Grid overlay: each of the nine grid fields takes the draft value when non-null and the base
    // value otherwise. For example, with gridCardSizeDp = 180f and every other grid field null,
    // the result equals base except that cardSizeDp is 180f. Any GridLayoutConfig properties not
    // named here are carried over unchanged by copy.
    fun applyTo(base: GridLayoutConfig): GridLayoutConfig = base.copy(
        cardSizeDp = gridCardSizeDp ?: base.cardSizeDp,
        showCardOutline = gridShowCardOutline ?: base.showCardOutline,
        animateActiveCard = gridAnimateActiveCard ?: base.animateActiveCard,
        detailPaneMode = gridDetailPaneMode ?: base.detailPaneMode,
        paneShowCover = gridPaneShowCover ?: base.paneShowCover,
        paneShowScreenshotVideo = gridPaneShowScreenshotVideo ?: base.paneShowScreenshotVideo,
        paneShowLogo = gridPaneShowLogo ?: base.paneShowLogo,
        metadataFields = gridMetadataFields ?: base.metadataFields,
        titleDisplay = gridTitleDisplay ?: base.titleDisplay
    )

    // List overlay over eleven fields. A non-null but empty listMetadataFields replaces the base
    // set with the empty set, because the elvis operator falls back only on null. Removing an
    // override therefore means setting the field back to null, not to an empty value.
    fun applyTo(base: ListLayoutConfig): ListLayoutConfig = base.copy(
        animateActiveCard = listAnimateActiveCard ?: base.animateActiveCard,
        showCoverArt = listShowCoverArt ?: base.showCoverArt,
        showScreenshotVideo = listShowScreenshotVideo ?: base.showScreenshotVideo,
        showLogo = listShowLogo ?: base.showLogo,
        metadataFields = listMetadataFields ?: base.metadataFields,
        showCardOutline = listShowCardOutline ?: base.showCardOutline,
        titleReadabilityShadingEnabled = listTitleReadabilityShadingEnabled
            ?: base.titleReadabilityShadingEnabled,
        titleReadabilityShadingStrength = listTitleReadabilityShadingStrength
            ?: base.titleReadabilityShadingStrength,
        coverSide = listCoverSide ?: base.coverSide,
        nameDisplay = listNameDisplay ?: base.nameDisplay,
        paneWidth = listPaneWidth ?: base.paneWidth
    )
}

/**
 * Saves the overrides in a fixed order: carousel, then grid, then list. Only non-null fields are
 * written, so settings the user never touched keep whatever the repository already holds, and an
 * all-null draft writes nothing. platformId is not read here; the values go to the repository
 * setters with no platform key.
 */
internal fun ViewSettingsDraft.persistGlobalSettings(repository: AppSettingsRepository) {
    persistCarouselSettings(repository)
    persistGridSettings(repository)
    persistListSettings(repository)
}

/**
 * Each line is a null-guarded write, because let runs the setter only for a non-null value. If a
 * setter throws, the setters after it are not reached, including the whole grid and list groups,
 * while writes already made stay in place.
 */
private fun ViewSettingsDraft.persistCarouselSettings(repository: AppSettingsRepository) {
    carouselShowAchievements?.let { repository.setCarouselShowAchievements(it) }
    carouselBalancedLogo?.let { repository.setCarouselBalancedLogo(it) }
    carouselMetadataFirst?.let { repository.setCarouselMetadataFirst(it) }
    carouselHeightRatio?.let { repository.setCarouselHeightRatio(it) }
    carouselFocusScale?.let { repository.setCarouselFocusScale(it) }
    carouselTitleAnchor?.let { repository.setCarouselTitleAnchor(it) }
    carouselTitlePosition?.let { repository.setCarouselTitlePosition(it) }
    carouselNameDisplay?.let { repository.setCarouselNameDisplay(it) }
    carouselTitleStyle?.let { repository.setCarouselTitleStyle(it) }
    carouselVerticalAlignment?.let { repository.setCarouselVerticalAlignment(it) }
    carouselHorizontalAlignment?.let { repository.setCarouselHorizontalAlignment(it) }
    // The carousel reverse-order override is written through setReverseOrderWhenRightAligned,
    // which has no carousel prefix, unlike the other setters in this group.
    carouselReverseOrderWhenRightAligned?.let { repository.setReverseOrderWhenRightAligned(it) }
    carouselAnimateActiveCard?.let { repository.setCarouselAnimateActiveCard(it) }
    // The metadata-field set is passed as a single value. An empty set is non-null, so it is
    // written like any other override.
    carouselMetadataFields?.let { repository.setCarouselMetadataFields(it) }
    carouselShowCardOutline?.let { repository.setCarouselShowCardOutline(it) }
    carouselTitleReadabilityShadingEnabled?.let { repository.setCarouselTitleReadabilityShadingEnabled(it) }
    carouselTitleReadabilityShadingStrength?.let { repository.setCarouselTitleReadabilityShadingStrength(it) }
}

/**
 * Writes the nine grid overrides, the same fields the grid applyTo overlays, and skips each null
 * one.
 */
private fun ViewSettingsDraft.persistGridSettings(repository: AppSettingsRepository) {
    // The draft's dp float goes to setGridCardSize as it stands.
    gridCardSizeDp?.let { repository.setGridCardSize(it) }
    gridAnimateActiveCard?.let { repository.setGridAnimateActiveCard(it) }
    gridShowCardOutline?.let { repository.setGridShowCardOutline(it) }
    gridDetailPaneMode?.let { repository.setGridDetailPaneMode(it) }
    gridTitleDisplay?.let { repository.setGridTitleDisplay(it) }
    gridPaneShowCover?.let { repository.setGridPaneShowCover(it) }
    gridPaneShowScreenshotVideo?.let { repository.setGridPaneShowScreenshotVideo(it) }
    gridPaneShowLogo?.let { repository.setGridPaneShowLogo(it) }
    gridMetadataFields?.let { repository.setGridMetadataFields(it) }
}

/**
 * Writes the eleven list overrides and skips nulls. These are the fields the list applyTo
 * overlays, so a value previewed through applyTo is the one saved here.
 */
private fun ViewSettingsDraft.persistListSettings(repository: AppSettingsRepository) {
    listAnimateActiveCard?.let { repository.setListAnimateActiveCard(it) }
    listShowCoverArt?.let { repository.setListShowCoverArt(it) }
    listShowScreenshotVideo?.let { repository.setListShowScreenshotVideo(it) }
    listShowLogo?.let { repository.setListShowLogo(it) }
    listPaneWidth?.let { repository.setListPaneWidth(it) }
    listMetadataFields?.let { repository.setListMetadataFields(it) }
    listShowCardOutline?.let { repository.setListShowCardOutline(it) }
    listTitleReadabilityShadingEnabled?.let { repository.setListTitleReadabilityShadingEnabled(it) }
    // Shading strength is saved independently of the enabled flag, so a strength override is
    // stored even when shading is disabled or left inherited.
    listTitleReadabilityShadingStrength?.let { repository.setListTitleReadabilityShadingStrength(it) }
    listCoverSide?.let { repository.setListCoverSide(it) }
    listNameDisplay?.let { repository.setListNameDisplay(it) }
}
