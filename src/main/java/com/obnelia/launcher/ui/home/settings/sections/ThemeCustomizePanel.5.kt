package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.InstalledTheme
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.ui.designsystem.style.LauncherSettingsSurface
import com.obnelia.launcher.ui.designsystem.style.SettingsSurfaceRole
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel
import com.obnelia.launcher.ui.modifiers.SettingsControlShapeProfile
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick

// Draws one source dropdown: the current sample, the manual and per-theme options,
// and the exception rows for overrides.
@Composable
private fun SourceDropdownRow(
    sourceName: String,
    sourceTitle: String,
    type: ThemeComponentType,
    expanded: Boolean,
    selectedThemeId: String?,
    themes: List<InstalledTheme>,
    overrides: List<ThemeHubViewModel.OverrideRow>,
    componentSampleResolver: suspend (String, ThemeComponentType) -> String?,
    manualSampleResolver: suspend (ThemeComponentType) -> String?,
    overrideSampleResolver: suspend (String, ThemeComponentType) -> String?,
    manager: SoundManager,
    cornerRadius: Dp,
    itemSpacing: Dp,
    requester: FocusRequester?,
    onClick: () -> Unit,
    onManualSelected: () -> Unit,
    onThemeSelected: (String) -> Unit,
    onOverrideChanged: (String, ThemeComponentType) -> Unit,
) {
    val cornerShape = RoundedCornerShape(cornerRadius)
    // The chevron turns half a revolution when the list opens and turns back when it closes.
    val chevronRotation by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        label = "themeSourceChevron",
    )
    val summarySpacing = dimensionResource(R.dimen.settings_audio_library_item_text_spacing)
    // The state restarts whenever the selected theme or the component type changes, and it reads
    // null until the resolver returns.
    val previewState = produceState(
        initialValue = null as String?,
        selectedThemeId, type,
    ) {
        // The elvis covers the whole lookup, so the manual sample is shown both when no theme is
        // selected and when the selected theme's resolver returns null.
        value = selectedThemeId?.let { componentSampleResolver(it, type) }
            ?: manualSampleResolver(type)
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(summarySpacing),
        horizontalAlignment = Alignment.Start,
    ) {
        LauncherSettingsSurface(
            role = SettingsSurfaceRole.Field,
            modifier = Modifier
                .fillMaxWidth()
                .then(if (requester != null) Modifier.focusRequester(requester) else Modifier)
                .settingsInteractiveClick(
                    soundManager = manager,
                    shape = cornerShape,
                    shapeProfile = SettingsControlShapeProfile.Tile,
                    onClick = onClick,
                ),
            shape = cornerShape,
        ) {
            SourceDropdownRowContent(
                itemSpacing = itemSpacing,
                type = type,
                summarySpacing = summarySpacing,
                chevronRotation = chevronRotation,
                previewState = previewState,
                sourceName = sourceName,
                sourceTitle = sourceTitle,
            )
        }

        // The options exist only while expanded, so collapsing discards their remembered
        // resolvers.
        if (expanded) {
            val manualLabel = stringResource(R.string.theme_manage_source_manual)
            // Remembering the lambda keeps the same resolver instance across recompositions until
            // the resolver or the type changes.
            val manualResolver = remember(manualSampleResolver, type) {
                suspend { manualSampleResolver(type) }
            }
            SourceOptionRow(
                label = manualLabel,
                author = null,
                selected = selectedThemeId == null,
                type = type,
                sampleResolver = manualResolver,
                previewKey = type,
                soundManager = manager,
                cornerRadius = cornerRadius,
                itemSpacing = itemSpacing,
                onClick = onManualSelected,
            )
            // The manual option above is always listed, so an empty theme list only adds this
            // notice.
            if (themes.isEmpty()) {
                Text(
                    text = stringResource(R.string.theme_manage_no_themes_for, sourceName),
                    modifier = Modifier.padding(
                        start = dimensionResource(R.dimen.theme_source_options_indent),
                        top = summarySpacing,
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                themes.forEach { theme ->
                    val resolver = remember(componentSampleResolver, theme, type) {
                        suspend { componentSampleResolver(theme.id, type) }
                    }
                    SourceOptionRow(
                        label = theme.name,
                        author = stringResource(R.string.theme_library_by, theme.author)
                            .takeIf { theme.author.isNotBlank() },
                        selected = selectedThemeId == theme.id,
                        type = type,
                        sampleResolver = resolver,
                        previewKey = theme.id to type,
                        soundManager = manager,
                        cornerRadius = cornerRadius,
                        itemSpacing = itemSpacing,
                        onClick = remember(onThemeSelected, theme) { { onThemeSelected(theme.id) } },
                    )
                }
            }
            // The header appears only when there is at least one override, which avoids an empty
            // exceptions section.
            if (overrides.isNotEmpty()) {
                Text(
                    text = stringResource(R.string.theme_customize_exceptions_header),
                    modifier = Modifier.padding(
                        start = dimensionResource(R.dimen.theme_source_options_indent),
                        top = summarySpacing,
                    ),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                overrides.forEach { row ->
                    ExceptionRow(
                        type = type,
                        row = row,
                        sampleResolver = overrideSampleResolver,
                        soundManager = manager,
                        itemSpacing = itemSpacing,
                        onRevert = onOverrideChanged,
                    )
                }
            }
        }
    }
}
