package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.InstalledTheme
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

// One platform override: a preview thumbnail resolved for the platform, its name and a revert button.
@Composable
private fun ExceptionRow(
    type: ThemeComponentType,
    row: ThemeHubViewModel.OverrideRow,
    platformManualAssetResolver: suspend (String, ThemeComponentType) -> String?,
    manager: SoundManager,
    spacing: Dp,
    onRevert: (String, ThemeComponentType) -> Unit,
) {
    // Starts as null, so the thumbnail renders with no preview until the resolver returns. The
    // platform id and type are the keys: a change to either cancels the pending lookup and
    // resolves again. A null result keeps the preview empty.
    val preview by produceState<String?>(null, row.platformId, type) {
        value = platformManualAssetResolver(row.platformId, type)
    }
    // The indent is added on top of the medium horizontal padding, which nests the row under its
    // source options.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(start = dimensionResource(R.dimen.theme_source_options_indent))
                .padding(
                    horizontal = dimensionResource(R.dimen.spacing_medium),
                    vertical = spacing,
                ),
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ThemeCustomizeThumbnail(
            preview,
            type,
            ThumbnailKind.Option,
        )
        // The weight takes the width left over, so a long platform name is cut to one ellipsized
        // line and the revert button keeps its place at the row's end.
        Text(
            text = row.platformName,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // Revert is keyed by platform id and component type, not by the shown name.
        SettingsOutlinedActionButton(
            label = stringResource(R.string.theme_manage_override_revert),
            onClick = { onRevert(row.platformId, type) },
            soundManager = manager,
        )
    }
}

// Forwards the chosen theme's id to the source dropdown's selection callback.
private fun selectTheme(
    function: (String) -> Unit,
    theme: InstalledTheme,
): Unit {
    function(theme.id)
    return Unit
}
