package com.obnelia.launcher.data.entities

/**
 * Per-target view configuration. Every setting besides [targetId] is optional and
 * defaults to null.
 */
data class PlatformViewConfig(
    val targetId: String,

    // View mode + carousel layout/behaviour.
    val viewMode: String? = null,
    val carouselVerticalAlignment: String? = null,
    val carouselHorizontalAlignment: String? = null,
    val carouselTitlePosition: String? = null,
    val carouselNameDisplay: String? = null,
    val carouselTitleStyle: String? = null,
    val carouselMetadataFields: String? = null,
    val carouselShowCardOutline: Boolean? = null,
    val carouselReverseOrderWhenRightAligned: Boolean? = null,
    val carouselBasePageSpacing: Float? = null,
    val carouselTranslationMultiplier: Float? = null,
    val carouselHeightRatio: Float? = null,
    val carouselFocusScale: Float? = null,
    val carouselTitleAnchor: String? = null,
    val carouselAnimateActiveCard: Boolean? = null,
    val carouselBalancedLogo: Boolean? = null,
    val carouselMetadataFirst: Boolean? = null,
    val carouselShowAchievements: Boolean? = null,
    val carouselTitleReadabilityShadingEnabled: Boolean? = null,
    val carouselTitleReadabilityShadingStrength: String? = null,

    // Grid.
    val gridCardSizeDp: Float? = null,
    val gridShowCardOutline: Boolean? = null,
    val gridAnimateActiveCard: Boolean? = null,
    val gridDetailPaneMode: String? = null,
    val gridTitleDisplay: String? = null,
    val gridPaneShowCover: Boolean? = null,
    val gridPaneShowVideo: Boolean? = null,
    val gridPaneShowLogo: Boolean? = null,
    val gridMetadataFields: String? = null,

    // List.
    val listAnimateActiveCard: Boolean? = null,
    val listShowCoverArt: Boolean? = null,
    val listShowVideo: Boolean? = null,
    val listShowLogo: Boolean? = null,
    val listMetadataFields: String? = null,
    val listShowCardOutline: Boolean? = null,
    val listTitleReadabilityShadingEnabled: Boolean? = null,
    val listTitleReadabilityShadingStrength: String? = null,
    val listCoverSide: String? = null,
    val listPaneWidth: String? = null,
    val listNameDisplay: String? = null,
)
