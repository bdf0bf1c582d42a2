/*
 * Draws one cover cell by loading the cover's uri with Coil's AsyncImage and, in edit mode,
 * layering selection state over it. The caller supplies the matching GameMedia record, which is
 * used only for the accessibility label. The flags are read on each recomposition, and nothing is
 * stored here.
 */
package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.entities.MediaSource

/**
 * Content of one cover grid cell.
 * When isEditMode and isExternal, the image shows at 70% opacity.
 * When isEditMode and isSelected, a highlight overlay is drawn over the image.
 */
@Composable
internal fun CoverGridCellContent(
    cover: MediaItem,
    coverData: GameMedia?,
    isEditMode: Boolean,
    isExternal: Boolean,
    isSelected: Boolean
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // A null coverData is described as MediaSource.SCRAPED, so the image always gets a content
        // description from mediaSourceLabel.
        AsyncImage(
            model = cover.uri,
            contentDescription = mediaSourceLabel(coverData?.source ?: MediaSource.SCRAPED),
            contentScale = ContentScale.Fit,
            modifier = Modifier
                .fillMaxSize()
                .then(
                    if (isEditMode && isExternal)
                        Modifier.graphicsLayer { alpha = 0.7f }
                    else
                        Modifier
                )
        )
        // This Box is declared after the image in the same parent Box, so it draws on top of it.
        // It fills the whole cell, including any space that ContentScale.Fit leaves around the
        // image.
        if (isEditMode && isSelected) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.3f))
            )
        }
    }
}
