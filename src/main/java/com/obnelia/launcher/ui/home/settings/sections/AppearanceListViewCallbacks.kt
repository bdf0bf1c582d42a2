/*
 * Declares the list-view settings callbacks as function-typed properties, so each implementer
 * provides one lambda per setting that takes the new value and returns Unit.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.ui.home.ListCoverSide
import com.obnelia.launcher.ui.home.ListNameDisplay
import com.obnelia.launcher.ui.home.ListPaneWidth
import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.slidelayout.SlideScrimStrength

/** Callback surface for LIST view settings. */
interface AppearanceListViewCallbacks {
    val onListNameDisplayChanged: (ListNameDisplay) -> Unit
    val onListShowCoverArtChanged: (Boolean) -> Unit
    val onListCoverSideChanged: (ListCoverSide) -> Unit
    val onListPaneWidthChanged: (ListPaneWidth) -> Unit
    val onListShowScreenshotVideoChanged: (Boolean) -> Unit
    val onListShowLogoChanged: (Boolean) -> Unit
    /**
     * Takes the whole selection as a Set, so a field cannot be listed twice.
     */
    val onListMetadataFieldsChanged: (Set<GameMetadataField>) -> Unit
    /**
     * Shading is split into two callbacks: this one carries only the on/off flag, while the next
     * carries the SlideScrimStrength level separately.
     */
    val onListTitleReadabilityShadingEnabledChanged: (Boolean) -> Unit
    val onListTitleReadabilityShadingStrengthChanged: (SlideScrimStrength) -> Unit
    val onListAnimateActiveCardChanged: (Boolean) -> Unit
    val onListShowCardOutlineChanged: (Boolean) -> Unit
}
