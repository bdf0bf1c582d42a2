package com.obnelia.launcher.ui.home.strategies

import androidx.compose.ui.layout.LayoutCoordinates

/**
 * The pane-shared callbacks a column pushes up, bundled into one parameter.
 */
class ListPaneColumnCallbacks(
    /** Records a laid-out card's coordinates for the cover flip source. */
    val onCardCoordinates: (String, LayoutCoordinates) -> Unit,
    /** Reports the active cover's resolved corner radius. */
    val onCoverCornerRadiusDp: (Float) -> Unit,
    /** Hands up a column's live spin-rotation accessor. */
    val onSpinRotationChanged: (() -> Float) -> Unit,
)
