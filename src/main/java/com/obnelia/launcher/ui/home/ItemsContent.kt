/*
 * Renders the grid cell at a given index as a platform overlay card, choosing its card data from a
 * map keyed by platform id and binding the configure and mute callbacks to that cell's platform.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.domain.theme.OverlayCardData

private class ItemsContent(private val items: List<PlatformWithDetails>, private val overlayCards: Map<String, OverlayCardData>?, private val showOverlayConfig: (PlatformWithDetails) -> Unit, private val onSetOverlayMuted: (String, Boolean) -> Unit, private val onLoadPreviewCover: suspend (String) -> String?) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // An index outside items throws here.
        val platformWithDetails = items[index]
        // A null map means the overlay cards have not been loaded yet
        val cardData = if (overlayCards == null) {
            OverlayCardData.LOADING
        } else {
            // A loaded map with no entry for this platform yields NONE, so the card still renders
            // without overlay data.
            overlayCards[platformWithDetails.platform.id] ?: OverlayCardData.NONE
        }
        PlatformOverlayCard(
            platform = platformWithDetails,
            cardData = cardData,
            onConfigureClick = { showOverlayConfig(platformWithDetails) },
            onSetMuted = { muted -> onSetOverlayMuted(platformWithDetails.platform.id, muted) },
            onLoadPreviewCover = onLoadPreviewCover)
    }
}
