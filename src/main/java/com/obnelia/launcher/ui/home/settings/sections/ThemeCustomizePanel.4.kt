package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel
import com.obnelia.launcher.ui.modifiers.SettingsControlShapeProfile
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick

@Composable
private fun OverlayPlatformInfoRow(
    row: ThemeHubViewModel.OverlayPlatformRow,
    soundManager: SoundManager,
    cardShape: Dp,
    contentPadding: Dp,
    onActivate: () -> Unit,
) {
    val infoShape = RoundedCornerShape(cardShape)
    val sourceLabel = when (row.kind) {
        ThemeHubViewModel.OverlaySourceKind.DEFAULT ->
            stringResource(R.string.theme_customize_overlay_source_default)
        // LIBRARY and CUSTOM share one label, so the row does not tell them apart.
        ThemeHubViewModel.OverlaySourceKind.LIBRARY,
        ThemeHubViewModel.OverlaySourceKind.CUSTOM ->
            stringResource(R.string.theme_customize_overlay_source_custom)
        // Shows the pack's own name and uses the generic pack label only when packName is null.
        ThemeHubViewModel.OverlaySourceKind.PACK ->
            row.packName ?: stringResource(R.string.theme_customize_overlay_source_pack)
        ThemeHubViewModel.OverlaySourceKind.NONE ->
            stringResource(R.string.theme_customize_overlay_source_none)
    }
    // The indent padding comes before the click modifier, so it stays outside the touch and
    // highlight area. The inner padding comes after it and so sits inside the clickable shape.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = dimensionResource(R.dimen.theme_source_options_indent))
            .semantics(mergeDescendants = true) {}
            .settingsInteractiveClick(
                soundManager = soundManager,
                shape = infoShape,
                shapeProfile = SettingsControlShapeProfile.Tile,
                onClick = onActivate,
            )
            .padding(
                horizontal = dimensionResource(R.dimen.spacing_medium),
                vertical = contentPadding,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(contentPadding),
    ) {
        ThemeCustomizeThumbnail(
            row.sampleUri,
            ThemeComponentType.OVERLAYS,
            ThumbnailKind.Option,
        )
        // weight(1f) gives the name the leftover width, so a long name is ellipsized while the
        // source label keeps its natural width.
        Text(
            text = row.displayName,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Text(
            text = sourceLabel,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

@Composable
private fun overlaySummaryLine(summary: ThemeHubViewModel.OverlaySummary?): String? {
    // Returns null rather than an empty string when there is nothing to summarize.
    if (summary == null || !summary.hasAny) return null
    // Parts come in a fixed order (pack, custom, default, none), and zero counts are skipped. For
    // example, 3 platforms from one named pack plus 2 custom gives two parts.
    val parts = buildList {
        if (summary.packPlatformCount > 0) {
            // With one pack, the name goes into the text. Otherwise the count-only plural is used.
            val onePackName = summary.singlePackName
            add(
                if (onePackName != null) {
                    pluralStringResource(
                        R.plurals.theme_customize_overlay_from_pack,
                        summary.packPlatformCount,
                        summary.packPlatformCount,
                        onePackName,
                    )
                } else {
                    pluralStringResource(
                        R.plurals.theme_customize_overlay_from_packs,
                        summary.packPlatformCount,
                        summary.packPlatformCount,
                    )
                },
            )
        }
        if (summary.customCount > 0) {
            add(stringResource(R.string.theme_customize_overlay_custom, summary.customCount))
        }
        if (summary.defaultCount > 0) {
            add(stringResource(R.string.theme_customize_overlay_default, summary.defaultCount))
        }
        if (summary.noneCount > 0) {
            add(stringResource(R.string.theme_customize_overlay_none, summary.noneCount))
        }
    }
    // A single part gets no separator. If every count is zero, the result is an empty string.
    return parts.joinToString(
        separator = stringResource(R.string.theme_applied_component_separator),
    )
}
