package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.ui.designsystem.style.LauncherSettingsSurface
import com.obnelia.launcher.ui.designsystem.style.SettingsSurfaceRole
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel
import com.obnelia.launcher.ui.modifiers.SettingsControlShapeProfile
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick
import androidx.compose.foundation.shape.RoundedCornerShape

// The function below draws the expandable overlays row: a labelled, tappable
// surface with a sample thumbnail, a summary line and a chevron, plus the
// overlay platform rows that appear when the row is expanded.
// Members used here and declared elsewhere in the file:
//   @Composable private fun OverlayPlatformInfoRow(row: ThemeHubViewModel.OverlayPlatformRow, manager: SoundManager, cornerRadius: Dp, innerSpacing: Dp, onOpenSettings: () -> Unit)
//   @Composable fun ThemeCustomizeThumbnail(s: String?, type: ThemeComponentType, kind: ThumbnailKind)
@Composable
private fun OverlaysExpandableRow(
    label: String,
    summaryLine: String?,
    overlaySample: suspend () -> String?,
    overlayRowsResolver: suspend () -> List<ThemeHubViewModel.OverlayPlatformRow>,
    sampleKey: Any?,
    expanded: Boolean,
    manager: SoundManager,
    cornerRadius: Dp,
    innerSpacing: Dp,
    requester: FocusRequester?,
    onClick: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    val rowShape = RoundedCornerShape(cornerRadius)
    // Turning the down arrow by 180 degrees makes it point up while expanded. The change is
    // animated rather than instant.
    val chevronRotation by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        label = "themeOverlayChevron",
    )
    val outerRowSpacing = dimensionResource(R.dimen.settings_audio_library_item_text_spacing)
    // Sample shown in the thumbnail, reloaded whenever the sample key changes.
    val sample by produceState<String?>(null, sampleKey) {
        // Until the first load finishes the thumbnail gets null. When sampleKey changes, the
        // previous sample stays visible until the new load completes, and the old load is
        // cancelled.
        value = overlaySample()
    }
    // The same spacing separates the surface from the expanded content and the label from the
    // summary.
    Column(verticalArrangement = Arrangement.spacedBy(outerRowSpacing)) {
        LauncherSettingsSurface(
            role = SettingsSurfaceRole.Field,
            modifier = Modifier
                .fillMaxWidth()
                .then(if (requester != null) Modifier.focusRequester(requester) else Modifier)
                .settingsInteractiveClick(manager, shape = rowShape, profile = SettingsControlShapeProfile.Tile, onClick = onClick),
            shape = rowShape,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = dimensionResource(R.dimen.spacing_medium), vertical = innerSpacing),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(innerSpacing),
            ) {
                ThemeCustomizeThumbnail(sample, ThemeComponentType.OVERLAYS, ThumbnailKind.Row)
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(outerRowSpacing),
                ) {
                    Text(
                        text = label,
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                    // With no summary, the line falls back to the overlays deep-link text. It is
                    // held to one line so the row height stays fixed.
                    Text(
                        text = summaryLine ?: stringResource(R.string.theme_manage_overlays_deeplink),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Icon(
                    imageVector = Icons.Filled.KeyboardArrowDown,
                    contentDescription = stringResource(R.string.theme_source_expand_desc),
                    modifier = Modifier.size(dimensionResource(R.dimen.theme_source_chevron_size)).rotate(chevronRotation),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // The settings button always comes before the platform rows. Every platform row reuses the
        // same onOpenSettings action.
        if (expanded) {
            SettingsOutlinedActionButton(
                text = stringResource(R.string.theme_customize_open_overlay_settings),
                onClick = onOpenSettings,
                manager = manager,
                modifier = Modifier.padding(start = dimensionResource(R.dimen.theme_source_options_indent), top = outerRowSpacing),
            )
            // This state exists only while expanded, so collapsing drops it and re-expanding
            // starts again from an empty list and runs the resolver again. Until the resolver
            // returns, no platform rows are drawn. A change of sampleKey also restarts the load.
            val platformRows by produceState(emptyList<ThemeHubViewModel.OverlayPlatformRow>(), sampleKey) {
                value = overlayRowsResolver()
            }
            platformRows.forEach { row ->
                OverlayPlatformInfoRow(
                    row = row,
                    manager = manager,
                    cornerRadius = cornerRadius,
                    innerSpacing = innerSpacing,
                    onOpenSettings = onOpenSettings,
                )
            }
        }
    }
}
