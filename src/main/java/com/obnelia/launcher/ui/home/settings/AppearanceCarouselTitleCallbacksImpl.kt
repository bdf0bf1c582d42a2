/*
 * Adapts a SettingsViewModel to the AppearanceCarouselTitleCallbacks interface, so carousel title
 * settings controls can report changes without holding the view model itself.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.settings.sections.AppearanceCarouselTitleCallbacks
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class AppearanceCarouselTitleCallbacksImpl(model: SettingsViewModel) :
    AppearanceCarouselTitleCallbacks {
    /**
     * Each property is a bound reference to the matching setter on the given model. Invoking a
     * callback calls that setter on this one instance, and nothing is checked or stored here.
     */
    override val onCarouselTitlePositionChanged = model::setCarouselTitlePosition
    override val onCarouselTitleAnchorChanged = model::setCarouselTitleAnchor
    override val onCarouselNameDisplayChanged = model::setCarouselNameDisplay
    override val onCarouselTitleStyleChanged = model::setCarouselTitleStyle
    override val onCarouselBalancedLogoChanged = model::setCarouselBalancedLogo
    override val onCarouselMetadataFirstChanged = model::setCarouselMetadataFirst
    override val onCarouselShowAchievementsChanged = model::setCarouselShowAchievements
    override val onCarouselTitleReadabilityShadingEnabledChanged =
        model::setCarouselTitleReadabilityShadingEnabled
    override val onCarouselTitleReadabilityShadingStrengthChanged =
        model::setCarouselTitleReadabilityShadingStrength
}
