package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.ui.modifiers.SettingsControlShapeProfile
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick

// Draws one selectable theme source row with a check mark, a thumbnail and its
// title and subtitle.
@Composable
private fun SourceOptionRow(
    title: String,
    subtitle: String?,
    selected: Boolean,
    type: ThemeComponentType,
    resolveSource: suspend () -> String,
    refreshKey: Any?,
    soundManager: SoundManager,
    rowHeight: Dp,
    selectionIndicatorSize: Dp,
    onClick: () -> Unit,
) {
    // A radius equal to the row height is clamped to half the height, so the ends are always fully
    // round. For example, a 48dp row gets 24dp corners.
    val rowShape = RoundedCornerShape(rowHeight)
    // The thumbnail sample is resolved asynchronously and reloaded when the key changes.
    val sample by
        produceState<String?>(
            initialValue = null,
            key1 = refreshKey,
        ) {
            // The sample stays null until this first returns, so the thumbnail must handle null. A
            // changed refreshKey restarts this, but the previous sample stays shown until the new
            // one arrives. A new resolveSource lambda alone does not trigger a reload.
            value = resolveSource()
        }
    // The indent is applied before the click modifier, so it stays outside the touch and highlight
    // area. The inner padding sits inside it.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(start = dimensionResource(R.dimen.theme_source_options_indent))
                .settingsInteractiveClick(
                    soundManager = soundManager,
                    shape = rowShape,
                    shapeProfile = SettingsControlShapeProfile.Tile,
                    onClick = onClick,
                )
                .padding(
                    horizontal = dimensionResource(R.dimen.spacing_medium),
                    vertical = selectionIndicatorSize,
                ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(selectionIndicatorSize),
    ) {
        // Unselected rows give no description, so screen readers skip the invisible check.
        val checkDesc = if (selected) stringResource(R.string.theme_source_selected_desc) else null
        // The check is always laid out and only made transparent when unselected, so thumbnails
        // and titles line up across rows.
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = checkDesc,
            modifier = Modifier.size(dimensionResource(R.dimen.theme_source_option_check_size)),
            tint = if (selected) MaterialTheme.colorScheme.primary else Color.Transparent,
        )
        ThemeCustomizeThumbnail(
            sample,
            type,
            ThumbnailKind.Option,
        )
        // Weight gives the text the remaining width, so long titles get ellipsized instead of
        // pushing the row wider.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                color =
                    if (selected) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.onSurface
                    },
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A blank subtitle is dropped, so the row shows only its title.
            if (!subtitle.isNullOrBlank()) {
                Text(
                    text = subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
