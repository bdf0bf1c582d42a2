/*
 * Draws the flip overlay's backdrop cropped to fill the enclosing box, preferring the frozen
 * bitmap over loading the background image from its URI.
 */
package com.obnelia.launcher.ui.home

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage

/** Backdrop for the flip overlay: the frozen bitmap, else the background image, cropped to fill the box. */
internal class PlatformOptionsFlipBackdropImage(
    private val frozenBitmap: Bitmap?,
    private val backgroundUri: String?,
) {
    /**
     * Being an operator extension on BoxScope lets a Box call this instance directly, and supplies
     * the scope that matchParentSize needs.
     */
    @Composable
    operator fun BoxScope.invoke() {
        // When both sources are null, nothing is drawn.
        when {
            frozenBitmap != null -> Image(
                bitmap = frozenBitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop,
            )

            // Reached only without a frozen bitmap; Coil loads the URI asynchronously.
            backgroundUri != null -> AsyncImage(
                model = backgroundUri,
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
