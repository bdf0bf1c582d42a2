package com.obnelia.launcher.ui.designsystem.style.glass

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

/**
 * The slice of a shared glass layer a strip covers.
 *
 * [size] is the strip's bounds padded by the blur radius and clipped to the root bounds;
 * [contentOffset] is where the strip's origin lands inside that slice, i.e. the pad.
 */
data class StripLayerGeometry(
  val size: Size,
  val contentOffset: Offset,
)
