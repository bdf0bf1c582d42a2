package com.obnelia.launcher.ui.home.strategies

import androidx.compose.runtime.State
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.panemedia.PaneCoverTreatments
import com.obnelia.launcher.ui.home.panemedia.PaneMediaComposition
import com.obnelia.launcher.ui.home.panemedia.PaneMediaLayers

/**
 * The per-column state passed down to a list pane column.
 */
data class ListPaneColumnState(
    val activeGame: GameTile?,
    val animatingGameId: String?,
    val composition: PaneMediaComposition?,
    val coverTreatments: PaneCoverTreatments?,
    val layers: PaneMediaLayers,
    val metadataFields: Set<GameMetadataField>,
    val animateActiveCard: Boolean,
    val suspendCoverSpin: Boolean,
    val travelling: Boolean,
    val outlineWidthPx: Float,
    val travelAlpha: State<Float>,
)
