package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.settings.sections.AppearanceCarouselTitleCallbacks
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

/**
 * Each callback is built once with this object, so repeated reads return the same function
 * instances bound to this model.
 */
internal class AppearanceCarouselTitleCallbacksImpl(model: SettingsViewModel) :
    AppearanceCarouselTitleCallbacks {
    override val onCarouselTitlePositionChanged = model::setCarouselTitlePosition
    override val onCarouselTitleAnchorChanged = model::setCarouselTitleAnchor
    /**
     * Some entries use explicit reference classes and others use model:: references. Both call the
     * matching setter on the same model.
     */
    override val onCarouselNameDisplayChanged = CarouselNameDisplayChangedFunction(model)
    override val onCarouselTitleStyleChanged = model::setCarouselTitleStyle
    override val onCarouselBalancedLogoChanged = CarouselBalancedLogoChangedFunction(model)
    override val onCarouselMetadataFirstChanged = CarouselMetadataFirstChangedFunction(model)
    override val onCarouselShowAchievementsChanged = model::setCarouselShowAchievements
    override val onCarouselTitleReadabilityShadingEnabledChanged =
        model::setCarouselTitleReadabilityShadingEnabled
    override val onCarouselTitleReadabilityShadingStrengthChanged =
        model::setCarouselTitleReadabilityShadingStrength
}
