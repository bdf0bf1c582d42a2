/*
 * Shows one game's metadata panel inside an information card that fills the available width and
 * takes only the height its content needs.
 */
package com.obnelia.launcher.ui.home.panemedia

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource

import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.GameInformationCard
import com.obnelia.launcher.ui.home.GameMetadataPanel
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.metadata.metadataValues

@Composable
fun PaneMetadataCard(game: GameTile, fields: Set<GameMetadataField>, modifier: Modifier = Modifier) {
    // The inner inset is read from a dimension resource and applied to the panel inside the card,
    // not to the card itself.
    val padding = dimensionResource(R.dimen.pane_metadata_padding)
    GameInformationCard(modifier = modifier.wrapContentHeight().fillMaxWidth()) {
        // The tile's id is passed as the panel key, together with the tile's metadata values and
        // the caller's field set.
        GameMetadataPanel(
            gameKey = game.id,
            values = game.metadataValues(),
            fields = fields,
            modifier = Modifier.padding(padding),
        )
    }
}
