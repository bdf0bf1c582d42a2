package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.repositories.AppSettingsRepository

/**
 * Writes every section of the draft; a null field means "not edited", so the stored value for that
 * setting is left unchanged rather than reset.
 */
internal fun ViewSettingsDraft.persistGlobalSettings(repository: AppSettingsRepository) {
    persistCarouselSettings(repository)
    persistGridSettings(repository)
    persistListSettings(repository)
}

private fun ViewSettingsDraft.persistCarouselSettings(repository: AppSettingsRepository) {
    // Each field is copied only when non-null. An untouched draft therefore writes nothing, and a
    // partly edited one changes just the settings that were touched.
    carouselShowAchievements?.let { repository.carouselShowAchievements = it }
    carouselBalancedLogo?.let { repository.carouselBalancedLogo = it }
    carouselMetadataFirst?.let { repository.carouselMetadataFirst = it }
    carouselHeightRatio?.let { repository.carouselHeightRatio = it }
    carouselFocusScale?.let { repository.carouselFocusScale = it }
    carouselTitleAnchor?.let { repository.carouselTitleAnchor = it }
    carouselTitlePosition?.let { repository.carouselTitlePosition = it }
    carouselNameDisplay?.let { repository.carouselNameDisplay = it }
    carouselTitleStyle?.let { repository.carouselTitleStyle = it }
    carouselVerticalAlignment?.let { repository.carouselVerticalAlignment = it }
    carouselHorizontalAlignment?.let { repository.carouselHorizontalAlignment = it }
    // The draft field carries a carousel prefix, but it is stored in the repository property
    // reverseOrderWhenRightAligned, which has no prefix.
    carouselReverseOrderWhenRightAligned?.let { repository.reverseOrderWhenRightAligned = it }
    carouselAnimateActiveCard?.let { repository.carouselAnimateActiveCard = it }
    carouselMetadataFields?.let { repository.carouselMetadataFields = it }
    carouselShowCardOutline?.let { repository.carouselShowCardOutline = it }
    carouselTitleReadabilityShadingEnabled?.let { repository.carouselTitleReadabilityShadingEnabled = it }
    carouselTitleReadabilityShadingStrength?.let { repository.carouselTitleReadabilityShadingStrength = it }
}

private fun ViewSettingsDraft.persistGridSettings(repository: AppSettingsRepository) {
    // The draft holds the size as a dp value, which is stored as-is in gridCardSize.
    gridCardSizeDp?.let { repository.gridCardSize = it }
    gridAnimateActiveCard?.let { repository.gridAnimateActiveCard = it }
    gridShowCardOutline?.let { repository.gridShowCardOutline = it }
    gridDetailPaneMode?.let { repository.gridDetailPaneMode = it }
    gridTitleDisplay?.let { repository.gridTitleDisplay = it }
    gridPaneShowCover?.let { repository.gridPaneShowCover = it }
    gridPaneShowScreenshotVideo?.let { repository.gridPaneShowScreenshotVideo = it }
    gridPaneShowLogo?.let { repository.gridPaneShowLogo = it }
    gridMetadataFields?.let { repository.gridMetadataFields = it }
}

private fun ViewSettingsDraft.persistListSettings(repository: AppSettingsRepository) {
    listAnimateActiveCard?.let { repository.listAnimateActiveCard = it }
    listShowCoverArt?.let { repository.listShowCoverArt = it }
    listShowScreenshotVideo?.let { repository.listShowScreenshotVideo = it }
    listShowLogo?.let { repository.listShowLogo = it }
    listPaneWidth?.let { repository.listPaneWidth = it }
    listMetadataFields?.let { repository.listMetadataFields = it }
    listShowCardOutline?.let { repository.listShowCardOutline = it }
    listTitleReadabilityShadingEnabled?.let { repository.listTitleReadabilityShadingEnabled = it }
    listTitleReadabilityShadingStrength?.let { repository.listTitleReadabilityShadingStrength = it }
    listCoverSide?.let { repository.listCoverSide = it }
    listNameDisplay?.let { repository.listNameDisplay = it }
}
