package com.obnelia.launcher.ui.util

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates

/**
 * Bounding box of this layout in root coordinates, including parent graphics-layer transforms such as
 * translation, scale, rotation, and 3D transforms, without clipping to parent bounds.
 */
fun LayoutCoordinates.unclippedBoundsInRoot(): Rect =
    findRootCoordinates().localBoundingBoxOf(this, clipBounds = false)
