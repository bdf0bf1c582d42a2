/*
 * Holds the list layout's quick-option settings as one immutable value, so each change makes a new
 * copy; hasPaneMedia is worked out again on every read rather than stored.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.panemedia.paneHasEnabledMedia
import com.obnelia.launcher.ui.home.slidelayout.SlideScrimStrength

internal data class ListQuickOptionsState(
    val animateActiveCard: Boolean,
    val showCoverArt: Boolean,
    val showScreenshotVideo: Boolean,
    val showLogo: Boolean,
    val metadataFields: Set<GameMetadataField>,
    val showCardOutline: Boolean,
    val titleReadabilityShadingEnabled: Boolean,
    val titleReadabilityShadingStrength: SlideScrimStrength,
    val coverSide: ListCoverSide,
    val paneWidth: ListPaneWidth,
    val nameDisplay: ListNameDisplay
) {
    /**
     * Only the cover art, screenshot video and logo toggles feed this check.
     */
    val hasPaneMedia: Boolean get() = paneHasEnabledMedia(showCoverArt, showScreenshotVideo, showLogo)
}
