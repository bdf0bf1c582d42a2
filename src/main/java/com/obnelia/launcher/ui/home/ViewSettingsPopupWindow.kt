/*
 * Supplies the popup's window spec and its spacing metrics, both read during composition. The spec
 * comes from the shared overlay size policy's QuickOptions preset. The metrics choose compact or
 * regular dimension resources by the current screen size class, and pass the detached focus-ring
 * inset through unchanged.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.dimensionResource

import com.obnelia.launcher.R
import com.obnelia.launcher.ui.designsystem.adaptive.currentScreenSizeClass
import com.obnelia.launcher.ui.modifiers.detachedFocusRingInset
import com.obnelia.launcher.ui.overlay.OverlaySizePolicy
import com.obnelia.launcher.ui.overlay.OverlayWindowPreset
import com.obnelia.launcher.ui.overlay.OverlayWindowSpec

@Composable
internal fun viewSettingsPopupSpec(): OverlayWindowSpec = OverlaySizePolicy.spec(OverlayWindowPreset.QuickOptions)

@Composable
internal fun viewSettingsPopupMetrics(): ViewSettingsPopupMetrics {
    // Read once so that all three spacing values switch together between the compact and regular
    // resource sets.
    val compact = currentScreenSizeClass().isCompact
    val edgeFocusInset = detachedFocusRingInset()
    return ViewSettingsPopupMetrics(
        sectionSpacing = dimensionResource(if (compact) R.dimen.view_settings_popup_section_spacing_compact else R.dimen.view_settings_popup_section_spacing),
        rowSpacing = dimensionResource(if (compact) R.dimen.view_settings_popup_row_spacing_compact else R.dimen.view_settings_popup_row_spacing),
        labelSpacing = dimensionResource(if (compact) R.dimen.view_settings_popup_label_spacing_compact else R.dimen.view_settings_popup_label_spacing),
        edgeFocusInset = edgeFocusInset,
    )
}
