/*
 * Holds a chip's on-screen origin as Compose state; while it is Unspecified, ChromeGlassStrip
 * draws nothing into the chip.
 */
package com.obnelia.launcher.ui.designsystem.style.glass

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset

class ChipGlassAnchor {
    var originOnScreen: Offset by mutableStateOf(Offset.Unspecified)
}
