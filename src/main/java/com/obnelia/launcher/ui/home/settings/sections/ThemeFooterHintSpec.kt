/*
 * Pairs one footer action with an overlay hint side, with value equality and copying from the data
 * class.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.ui.overlay.OverlayHintSide

data class ThemeFooterHintSpec(
    val action: ThemeFooterAction,
    val side: OverlayHintSide,
)
