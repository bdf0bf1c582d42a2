/*
 * Collects the callbacks for the carousel view settings, each invoked with the newly chosen value.
 * The title callbacks are nested under title, so the carousel section travels as one object.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.ui.home.CarouselHorizontalAlignment
import com.obnelia.launcher.ui.home.CarouselVerticalAlignment
import com.obnelia.launcher.ui.home.metadata.GameMetadataField

interface AppearanceCarouselViewCallbacks {
    val onCarouselHeightRatioChanged: (Float) -> Unit
    val onCarouselFocusScaleChanged: (Float) -> Unit
    val onCarouselHorizontalAlignmentChanged: (CarouselHorizontalAlignment) -> Unit
    val onCarouselVerticalAlignmentChanged: (CarouselVerticalAlignment) -> Unit
    val onReverseOrderWhenRightAlignedChanged: (Boolean) -> Unit
    val onCarouselShowCardOutlineChanged: (Boolean) -> Unit
    val onCarouselAnimateActiveCardChanged: (Boolean) -> Unit
    /**
     * Receives the whole chosen set of fields, not a single field that was added or removed.
     */
    val onCarouselMetadataFieldsChanged: (Set<GameMetadataField>) -> Unit
    val title: AppearanceCarouselTitleCallbacks
}
