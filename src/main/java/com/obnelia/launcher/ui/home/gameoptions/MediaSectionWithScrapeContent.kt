/*
 * Renders a media section's body. An instance captures the items, edit state, selection,
 * callbacks, focus requesters and bring-into-view paddings at construction. Calling it as a
 * composable draws either a hint or the media column. All inputs are private vals and none are
 * held in Compose state, so changed inputs need a new instance.
 */
package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R

class MediaSectionWithScrapeContent(
    private val images: List<MediaItem>,
    private val mediaType: MediaPickerType,
    private val isEditMode: Boolean,
    private val selectedIds: Set<String>,
    private val onImageClick: (String) -> Unit,
    private val onToggleSelection: (String) -> Unit,
    private val focusRequesters: Map<String, FocusRequester>,
    private val onItemFocused: (String) -> Unit,
    private val bringIntoViewTopPadding: Dp,
    private val bringIntoViewBottomPadding: Dp,
) {
    @Composable
    operator fun invoke(mediaSectionContainer: ColumnScope) {
        // With no items, shows the no-media string in bodySmall, using onSurfaceVariant at 70%
        // alpha, instead of an empty column.
        if (images.isEmpty()) {
            Text(
                text = stringResource(R.string.game_options_no_media_of_type),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f)
            )
        } else {
            // Every constructor value is passed through unchanged. focusRequesters becomes
            // itemFocusRequesters, and the bring-into-view paddings become topPadding and
            // bottomPadding.
            MediaColumn(
                items = images,
                mediaType = mediaType,
                isEditMode = isEditMode,
                selectedIds = selectedIds,
                onImageClick = onImageClick,
                onToggleSelection = onToggleSelection,
                itemFocusRequesters = focusRequesters,
                onItemFocused = onItemFocused,
                topPadding = bringIntoViewTopPadding,
                bottomPadding = bringIntoViewBottomPadding,
            )
        }
    }
}
