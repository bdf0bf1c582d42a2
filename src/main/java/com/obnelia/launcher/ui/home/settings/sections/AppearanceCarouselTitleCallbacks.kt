/*
 * Groups the callbacks for the carousel title settings, where each property is a function that
 * receives the newly selected value. AppearanceCarouselViewCallbacks exposes one instance of this
 * interface through its title property.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.ui.home.CarouselNameDisplay
import com.obnelia.launcher.ui.home.CarouselTitleAnchor
import com.obnelia.launcher.ui.home.CarouselTitlePosition
import com.obnelia.launcher.ui.home.CarouselTitleStyle
import com.obnelia.launcher.ui.home.slidelayout.SlideScrimStrength

interface AppearanceCarouselTitleCallbacks {
    val onCarouselNameDisplayChanged: (CarouselNameDisplay) -> Unit
    val onCarouselTitleAnchorChanged: (CarouselTitleAnchor) -> Unit
    val onCarouselTitleStyleChanged: (CarouselTitleStyle) -> Unit
    val onCarouselTitlePositionChanged: (CarouselTitlePosition) -> Unit
    val onCarouselBalancedLogoChanged: (Boolean) -> Unit
    val onCarouselShowAchievementsChanged: (Boolean) -> Unit
    val onCarouselMetadataFirstChanged: (Boolean) -> Unit
    val onCarouselTitleReadabilityShadingEnabledChanged: (Boolean) -> Unit
    /**
     * Takes a SlideScrimStrength value, while the shading toggle above takes a Boolean.
     */
    val onCarouselTitleReadabilityShadingStrengthChanged: (SlideScrimStrength) -> Unit
}
