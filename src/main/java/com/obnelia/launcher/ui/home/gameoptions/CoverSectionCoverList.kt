/*
 * Chooses what the cover section shows: CoverGrid when covers has entries, otherwise a muted
 * placeholder line. Every other parameter is forwarded to CoverGrid unchanged, except that
 * isEditMode becomes isSelecting and platformAspectRatio becomes aspectRatio.
 */
package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.data.entities.GameMedia

/**
 * Shows [CoverGrid], or a placeholder text when there are no covers.
 */
@Composable
internal fun CoverSectionCoverList(
    covers: List<MediaItem>,
    platformAspectRatio: Float,
    isEditMode: Boolean,
    selectedIds: Set<String>,
    onCoverClick: (String) -> Unit,
    onToggleSelection: (String) -> Unit,
    allCoversData: List<GameMedia>,
    focusRequesters: Map<String, FocusRequester>,
    onItemFocused: (String) -> Unit,
    columns: Int
) {
    // Only covers decides the branch, so an empty covers list shows the placeholder even when
    // allCoversData holds entries.
    if (covers.isNotEmpty()) {
        CoverGrid(
            covers = covers,
            aspectRatio = platformAspectRatio,
            isSelecting = isEditMode,
            selectedIds = selectedIds,
            onCoverClick = onCoverClick,
            onToggleSelection = onToggleSelection,
            allCoversData = allCoversData,
            focusRequesters = focusRequesters,
            onItemFocused = onItemFocused,
            columns = columns,
        )
    } else {
        // The placeholder uses bodySmall and onSurfaceVariant at 70% alpha. It gets none of the
        // click, selection or focus callbacks.
        Text(
            text = stringResource(R.string.game_options_no_media_of_type),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
        )
    }
}
