/*
 * Draws the Customize tab of the theme hub, with one row per theme component type and an optional
 * row to restore settings. `ThemeCustomizeTabBody` holds one piece of shared state: the type whose
 * row is expanded, or null. Each row's callbacks toggle that state, or apply a choice, close the
 * row and move focus back to it. The overlays type gets its own expandable row. Every other type
 * gets a source dropdown that lists the manual option, each theme providing that type, and the
 * per-platform exceptions. Thumbnails come from suspend resolvers run inside `produceState`, so
 * they load off the composition and reload when their keys change; `ThemeCustomizeThumbnail` then
 * decodes them with Coil at a size capped to the cell.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.dimensionResource
import com.obnelia.launcher.ui.designsystem.style.LauncherSettingsSurface
import com.obnelia.launcher.ui.designsystem.style.SettingsSurfaceRole
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.style.TextOverflow
import com.obnelia.launcher.ui.modifiers.SettingsControlShapeProfile
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick
import androidx.compose.ui.semantics.semantics
import com.obnelia.launcher.data.entities.InstalledTheme
import androidx.compose.material.icons.filled.Check
import androidx.compose.ui.graphics.Color
import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.outlined.Image
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Precision

/**
 * Body of the Customize tab: the applied-subtitle line, one row per component type
 * (an expandable row for overlays, a source dropdown for the others) and, when
 * settings can be restored, the restore row.
 */
@Composable
fun ThemeCustomizeTabBody(
    ui: ThemeHubViewModel.UiState,
    soundManager: SoundManager,
    cornerRadius: Dp,
    innerSpacing: Dp,
    onSetSource: (ThemeComponentType, String?) -> Unit,
    onClearSource: (ThemeComponentType) -> Unit,
    onRevert: (String, ThemeComponentType) -> Unit,
    onRestoreSettings: () -> Unit,
    onManageOverlaysPerPlatform: () -> Unit,
    componentSampleResolver: suspend (String, ThemeComponentType) -> String?,
    manualSampleResolver: suspend (ThemeComponentType) -> String?,
    overlaySampleResolver: suspend () -> String?,
    platformManualAssetResolver: suspend (String, ThemeComponentType) -> String?,
    overlayRowsResolver: suspend () -> List<ThemeHubViewModel.OverlayPlatformRow>,
    firstRowFocusRequester: FocusRequester? = null,
) {
    // The state is kept as a `MutableState` object, not only as a delegate, so the plain helper
    // functions below can write to it. It holds one type at most, so opening any row closes the
    // one that was open before. Because `remember` has no keys, the value lasts across
    // recompositions but returns to null (all rows closed) once the tab leaves the composition.
    val selectedState = remember { mutableStateOf<ThemeComponentType?>(null) }
    var selectedType by selectedState
    // One `FocusRequester` is built per enum entry, once per composition. Since the map is keyed
    // by every entry, `getValue` below cannot miss for any type.
    val rowRequesters = remember {
        ThemeComponentType.entries.associateWith { FocusRequester() }
    }

    Text(
        text = stringResource(R.string.theme_manage_applied_subtitle),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
    // Rows follow enum declaration order. Only the first entry may use the caller's requester, so
    // an outer screen can move focus onto the tab's first row; every other row, and the first one
    // when no requester is passed, uses its own requester from the map.
    ThemeComponentType.entries.forEach { type ->
        val requester = if (type == ThemeComponentType.entries.first() && firstRowFocusRequester != null) {
            firstRowFocusRequester
        } else {
            rowRequesters.getValue(type)
        }
        // Overlays are summarised across platforms and are not picked from a theme, so they get
        // the expandable row instead of a source dropdown.
        if (type == ThemeComponentType.OVERLAYS) {
            OverlaysExpandableRow(
                label = stringResource(type.labelRes()),
                summaryLine = overlaySummaryLine(ui.overlaySummary),
                overlaySample = overlaySampleResolver,
                overlayRowsResolver = overlayRowsResolver,
                sampleKey = ui.overlaySummary,
                expanded = selectedType == type,
                manager = soundManager,
                cornerRadius = cornerRadius,
                innerSpacing = innerSpacing,
                requester = requester,
                onClick = { toggleSelectedComponent(selectedState, type) },
                onOpenSettings = onManageOverlaysPerPlatform,
            )
        } else {
            // A null id here means no theme is chosen for this type, which the dropdown treats as
            // the manual source.
            val activeTheme = ui.selections[type]
            val activeName = ui.selectedThemeName(type)
            // Only overrides of this component type count. For example, two overrides of this type
            // give the source name, then the separator string, then the plural text for 2.
            val exceptionCount = ui.overrides.count { it.type == type }
            // When no theme name resolves, the label falls back to the manual-source string.
            val sourceName = activeName?.let { stringResource(R.string.theme_customize_source_theme, it) }
                ?: stringResource(R.string.theme_manage_source_manual)
            // With zero exceptions the summary is only the source name, so no separator or plural
            // text is shown.
            val summary = if (exceptionCount > 0) {
                "$sourceName${stringResource(R.string.theme_card_tag_separator)}${
                    pluralStringResource(R.plurals.theme_customize_exceptions, exceptionCount, exceptionCount)
                }"
            } else {
                sourceName
            }
            // A row is expanded only while the shared state equals its type. Reset and select both
            // pass this row's requester, so focus lands back on the row header once the options
            // close.
            SourceDropdownRow(
                sourceName = stringResource(type.labelRes()),
                sourceTitle = summary,
                type = type,
                expanded = selectedType == type,
                selectedThemeId = activeTheme,
                themes = ui.themesProviding(type),
                overrides = ui.overrides.filter { it.type == type },
                componentSampleResolver = componentSampleResolver,
                manualSampleResolver = manualSampleResolver,
                overrideSampleResolver = platformManualAssetResolver,
                manager = soundManager,
                cornerRadius = cornerRadius,
                itemSpacing = innerSpacing,
                requester = requester,
                onClick = { toggleSelectedComponent(selectedState, type) },
                onManualSelected = { resetComponent(onClearSource, type, requester, selectedState) },
                onThemeSelected = { id -> selectComponentOption(onSetSource, type, requester, selectedState, id) },
                onOverrideChanged = onRevert,
            )
        }
    }

    // The restore row is drawn only while the state carries undo data, and it shows that data's
    // theme name.
    ui.settingsUndo?.let { undo ->
        SettingsRestoreRow(
            themeName = undo.themeName,
            soundManager = soundManager,
            cornerRadius = cornerRadius,
            innerSpacing = innerSpacing,
            onRestore = onRestoreSettings,
        )
    }
}

@Composable
private fun GhostThemeSetting(
    themeId: String,
    meta: com.obnelia.launcher.data.entities.InstalledTheme,
    onStartGhostPreview: () -> Unit,
) {
    Card(
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant,
        ),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = "👻 ${meta.name}",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                text = meta.author,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(top = 4.dp),
            )
            Button(
                onClick = onStartGhostPreview,
                modifier = Modifier.padding(top = 8.dp),
                colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.secondary,
                    contentColor = MaterialTheme.colorScheme.onSecondary,
                ),
            ) { Text(stringResource(R.string.theme_ghost_activate, meta.name)) }
        }
    }
}

/** Opens the given component's picker, or closes it when it is already open. */
private fun toggleSelectedComponent(state: MutableState<ThemeComponentType?>, type: ThemeComponentType) {
    // Clicking the open type closes it (null). Clicking any other type opens that type directly.
    // For example, with BACKGROUNDS open, a click on BACKGROUNDS gives null, and a click on
    // another type switches to it in one step.
    state.value = if (state.value == type) null else type
}

/** Resets the component, closes its picker and returns focus to the tab. */
private fun resetComponent(
    onReset: (ThemeComponentType) -> Unit,
    type: ThemeComponentType,
    returnFocus: FocusRequester,
    state: MutableState<ThemeComponentType?>,
) {
    // The callback runs first, then the row closes, then focus is requested. The option rows that
    // held focus leave the composition when the row closes, so focus is moved to the header to
    // keep key navigation on the tab.
    onReset(type)
    state.value = null
    safeRequestFocus(returnFocus)
}

/** Applies the chosen option id to the component, closes its picker and returns focus to the tab. */
private fun selectComponentOption(
    onSelect: (ThemeComponentType, String) -> Unit,
    type: ThemeComponentType,
    returnFocus: FocusRequester,
    state: MutableState<ThemeComponentType?>,
    id: String,
) {
    // Same order as the reset path: apply the chosen id, close the dropdown, then hand focus to
    // the row's requester through `safeRequestFocus`.
    onSelect(type, id)
    state.value = null
    safeRequestFocus(returnFocus)
}

@Composable
private fun SettingsRestoreRow(
    themeName: String,
    soundManager: SoundManager,
    cornerRadius: Dp,
    innerSpacing: Dp,
    onRestore: () -> Unit,
) {
    // The title formats the theme name from the undo data into its string resource. The other two
    // strings are fixed.
    val restoreTitle = stringResource(R.string.theme_customize_restore_settings_title, themeName)
    val restoreSummary = stringResource(R.string.theme_customize_restore_settings_desc)
    val restoreAction = stringResource(R.string.theme_customize_restore_settings_action)
    LauncherSettingsSurface(
        role = SettingsSurfaceRole.Field,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(cornerRadius),
    ) {
        // The text column takes weight 1f, so it fills the width left over and wraps. The restore
        // button keeps its natural width at the row's end.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = dimensionResource(R.dimen.spacing_medium),
                        vertical = innerSpacing,
                    ),
            horizontalArrangement = Arrangement.spacedBy(innerSpacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.settings_audio_library_item_text_spacing)),
            ) {
                Text(restoreTitle, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface)
                Text(restoreSummary, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            SettingsOutlinedActionButton(restoreAction, onClick = onRestore, soundManager = soundManager)
        }
    }
}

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
    // The chevron turns 0 to 180 degrees as the row opens, and animates back when it closes.
    val chevronRotation by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        label = "themeOverlayChevron",
    )
    val outerRowSpacing = dimensionResource(R.dimen.settings_audio_library_item_text_spacing)
    // Sample shown in the thumbnail, reloaded whenever the sample key changes.
    val sample by produceState<String?>(null, sampleKey) {
        // `sampleKey` is the overlay summary object, so any change in the summary cancels the
        // running resolver and starts a new one. Until it finishes the value stays null, and the
        // thumbnail shows its placeholder icon.
        value = overlaySample()
    }
    Column(verticalArrangement = Arrangement.spacedBy(outerRowSpacing)) {
        LauncherSettingsSurface(
            role = SettingsSurfaceRole.Field,
            modifier = Modifier
                .fillMaxWidth()
                .then(if (requester != null) Modifier.focusRequester(requester) else Modifier)
                .settingsInteractiveClick(manager, shape = rowShape, shapeProfile = SettingsControlShapeProfile.Tile, onClick = onClick),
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
                    // When `overlaySummaryLine` returns null (no summary, or nothing configured),
                    // a fixed fallback string is shown instead. The line is kept to one ellipsized
                    // line.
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
        // The expanded content is the action button to open overlay settings, followed by one info
        // row per platform.
        if (expanded) {
            SettingsOutlinedActionButton(
                text = stringResource(R.string.theme_customize_open_overlay_settings),
                onClick = onOpenSettings,
                soundManager = manager,
                modifier = Modifier.padding(start = dimensionResource(R.dimen.theme_source_options_indent), top = outerRowSpacing),
            )
            // This `produceState` sits inside the `if`, so it exists only while the row is
            // expanded. Collapsing the row discards it, so reopening starts again from an empty
            // list and runs the resolver again. A new summary key also reloads it while the row is
            // open.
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

@Composable
private fun OverlayPlatformInfoRow(
    row: ThemeHubViewModel.OverlayPlatformRow,
    manager: SoundManager,
    cornerRadius: Dp,
    innerSpacing: Dp,
    onOpenSettings: () -> Unit,
) {
    val infoShape = RoundedCornerShape(cornerRadius)
    // Maps each source kind to its label. LIBRARY and CUSTOM share the custom label. PACK shows
    // the row's pack name and falls back to a generic pack string when the name is null.
    val sourceLabel = when (row.kind) {
        ThemeHubViewModel.OverlaySourceKind.DEFAULT ->
            stringResource(R.string.theme_customize_overlay_source_default)
        ThemeHubViewModel.OverlaySourceKind.LIBRARY,
        ThemeHubViewModel.OverlaySourceKind.CUSTOM ->
            stringResource(R.string.theme_customize_overlay_source_custom)
        ThemeHubViewModel.OverlaySourceKind.PACK ->
            row.packName ?: stringResource(R.string.theme_customize_overlay_source_pack)
        ThemeHubViewModel.OverlaySourceKind.NONE ->
            stringResource(R.string.theme_customize_overlay_source_none)
    }
    // Modifier order matters here. The start indent is applied before the click modifier, so the
    // indent stays outside the clickable shape. The second padding sits inside it. Merging the
    // semantics makes the thumbnail and both texts one accessibility node.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = dimensionResource(R.dimen.theme_source_options_indent))
            .semantics(mergeDescendants = true) {}
            .settingsInteractiveClick(
                soundManager = manager,
                shape = infoShape,
                shapeProfile = SettingsControlShapeProfile.Tile,
                onClick = onOpenSettings,
            )
            .padding(
                horizontal = dimensionResource(R.dimen.spacing_medium),
                vertical = innerSpacing,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(innerSpacing),
    ) {
        // Rows without a sample URI fall back to the thumbnail's placeholder icon.
        ThemeCustomizeThumbnail(
            row.sampleUri,
            ThemeComponentType.OVERLAYS,
            ThumbnailKind.Option,
        )
        // The platform name takes the free width and ellipsizes. The source label keeps its
        // natural width at the end.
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
    // Returning null here makes the overlays row show its fallback string in place of a summary.
    if (summary == null || !summary.hasAny) return null
    // Parts are added in a fixed order: packs, custom, default, none. A part is added only when
    // its count is above zero.
    val parts = buildList {
        // With one named pack the pack plural also formats that name. Otherwise a plural formatted
        // only with the count is used. For example, 3 pack platforms with a single pack name use
        // the from-pack plural with 3 and that name.
        if (summary.packPlatformCount > 0) {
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
            // Custom, default and none use plain strings formatted with their count, not plurals.
            add(stringResource(R.string.theme_customize_overlay_custom, summary.customCount))
        }
        if (summary.defaultCount > 0) {
            add(stringResource(R.string.theme_customize_overlay_default, summary.defaultCount))
        }
        if (summary.noneCount > 0) {
            add(stringResource(R.string.theme_customize_overlay_none, summary.noneCount))
        }
    }
    // For example, the pack part plus a custom count of 1 join into two parts with one separator
    // between them. If no count is above zero, the joined result is an empty string, not null, so
    // the fallback text is not used in that case.
    return parts.joinToString(
        separator = stringResource(R.string.theme_applied_component_separator),
    )
}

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
    // The animated value is kept as a State object, not read here, and passed on so the content
    // function reads it. The chevron turns 180 degrees when the dropdown is open.
    val chevronRotation = animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        label = "themeSourceChevron",
    )
    val summarySpacing = dimensionResource(R.dimen.settings_audio_library_item_text_spacing)
    // The collapsed row's sample reloads whenever the selected theme or the type changes. A
    // selected theme's sample is tried first, and the manual sample is used when no theme is
    // selected or the theme's resolver returns null. For example, if theme "x" resolves to null,
    // the manual sample is shown.
    val previewState = produceState(
        initialValue = null as String?,
        selectedThemeId, type,
    ) {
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
            // The call returns a lambda, which is then invoked with the surface's content scope as
            // `this`.
            SourceDropdownRowContent(
                innerSpacing = itemSpacing,
                type = type,
                textSpacing = summarySpacing,
                chevronRotation = chevronRotation,
                currentSample = previewState,
                label = sourceName,
                currentSourceName = sourceTitle,
            )(this)
        }

        // The options exist only while this type is the expanded one. They are the manual option,
        // then one row per theme or an empty-list message, then the exceptions.
        if (expanded) {
            val manualLabel = stringResource(R.string.theme_manage_source_manual)
            // The wrapper is remembered by resolver and type, so its identity stays stable across
            // recompositions. `SourceOptionRow` reloads its sample only when its `refreshKey`
            // changes, not when the lambda does.
            val manualResolver = remember(manualSampleResolver, type) {
                suspend { manualSampleResolver(type) }
            }
            // The manual option counts as selected exactly when no theme id is chosen.
            SourceOptionRow(
                title = manualLabel,
                subtitle = null,
                selected = selectedThemeId == null,
                type = type,
                resolveSource = manualResolver,
                refreshKey = type,
                soundManager = manager,
                rowHeight = cornerRadius,
                selectionIndicatorSize = itemSpacing,
                onClick = onManualSelected,
            )
            // When no installed theme provides this type, a message naming the component takes the
            // place of the theme list.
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
                // Each theme gets a resolver remembered by theme and type. Its refresh key pairs
                // the theme id with the type, so a row reloads its sample if either one changes.
                themes.forEach { theme ->
                    val resolver = remember(componentSampleResolver, theme, type) {
                        suspend { componentSampleResolver(theme.id, type) }
                    }
                    // The subtitle is null when the author is blank, and the option row then
                    // leaves out its second line. The click lambda is remembered per theme, so
                    // each row keeps the same callback identity.
                    SourceOptionRow(
                        title = theme.name,
                        subtitle = stringResource(R.string.theme_library_by, theme.author)
                            .takeIf { theme.author.isNotBlank() },
                        selected = selectedThemeId == theme.id,
                        type = type,
                        resolveSource = resolver,
                        refreshKey = theme.id to type,
                        soundManager = manager,
                        rowHeight = cornerRadius,
                        selectionIndicatorSize = itemSpacing,
                        onClick = remember(onThemeSelected, theme) { { onThemeSelected(theme.id) } },
                    )
                }
            }
            // The exceptions header and rows appear only when this type has at least one override.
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
                        platformManualAssetResolver = overrideSampleResolver,
                        manager = manager,
                        spacing = itemSpacing,
                        onRevert = onOverrideChanged,
                    )
                }
            }
        }
    }
}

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
    // The preview reloads when the platform or the type changes, and stays null (placeholder icon)
    // until it resolves.
    val preview by produceState<String?>(null, row.platformId, type) {
        value = platformManualAssetResolver(row.platformId, type)
    }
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
        Text(
            text = row.platformName,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // Reverting passes the platform id and the type, which are enough for the callback to find
        // this override.
        SettingsOutlinedActionButton(
            text = stringResource(R.string.theme_manage_override_revert),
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

// Draws one selectable theme source row with a check mark, a thumbnail and its
// title and subtitle.
@Composable
private fun SourceOptionRow(
    title: String,
    subtitle: String?,
    selected: Boolean,
    type: ThemeComponentType,
    resolveSource: suspend () -> String?,
    refreshKey: Any?,
    soundManager: SoundManager,
    rowHeight: Dp,
    selectionIndicatorSize: Dp,
    onClick: () -> Unit,
) {
    val rowShape = RoundedCornerShape(rowHeight)
    // The thumbnail sample is resolved asynchronously and reloaded when the key changes.
    val sample by
        produceState<String?>(
            initialValue = null,
            key1 = refreshKey,
        ) {
            // Only `refreshKey` restarts this producer. A new `resolveSource` lambda passed with
            // the same key keeps the old sample.
            value = resolveSource()
        }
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
        // The check icon is always laid out and is only tinted transparent when the row is not
        // selected. This keeps thumbnails and titles lined up in every row. The content
        // description is set only for the selected row, so screen readers announce the selection
        // and nothing for other rows.
        val checkDesc = if (selected) stringResource(R.string.theme_source_selected_desc) else null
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
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The selected row's title uses the primary color, matching the visible check mark.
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
            // The second line is drawn only for a non-blank subtitle, so a null or blank subtitle
            // leaves the row one line tall.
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

// Thumbnail for a theme component: shows the theme image, or a fallback icon when there is none.

@Composable
internal fun ThemeCustomizeThumbnail(s: String?, type: ThemeComponentType, kind: ThumbnailKind) {
    val source = s
    // Row-sized thumbnails use the larger dimension resources. Every other kind uses the option
    // sizes.
    val width = dimensionResource(
        if (kind == ThumbnailKind.Row) R.dimen.theme_customize_thumb_width
        else R.dimen.theme_customize_option_thumb_width,
    )
    val height = dimensionResource(
        if (kind == ThumbnailKind.Row) R.dimen.theme_customize_thumb_height
        else R.dimen.theme_customize_option_thumb_height,
    )
    // The box is always the full cell size, clipped and filled with the surface variant color.
    // Image and placeholder therefore take the same space, and rows do not shift when a sample
    // arrives.
    Box(
        modifier = Modifier
            .size(width, height)
            .clip(RoundedCornerShape(dimensionResource(R.dimen.theme_customize_thumb_corner)))
            .background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        // A null source (no sample, or one still resolving) shows the placeholder icon instead of
        // loading an image.
        if (source != null) {
            // Cap the decode size to the cell instead of the full resolution default.
            val thumbBitmapConfig = if (type == ThemeComponentType.BACKGROUNDS) {
                Bitmap.Config.RGB_565
            } else {
                Bitmap.Config.ARGB_8888
            }
            // The request is a square as large as the cell's bigger side in pixels. For example, a
            // 96dp by 54dp cell at density 2 requests 192 by 192. With INEXACT precision, Coil may
            // return an image that does not match that size exactly.
            val thumbPixelSize = with(LocalDensity.current) {
                maxOf(width, height).roundToPx()
            }
            // The memory cache key combines source, pixel size and bitmap config. The same image
            // requested at another size or config therefore gets its own cache entry and does not
            // reuse a differently decoded bitmap. Crossfade is off, so the image appears at once.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(source)
                    .size(thumbPixelSize, thumbPixelSize)
                    .precision(Precision.INEXACT)
                    .bitmapConfig(thumbBitmapConfig)
                    .memoryCacheKey("theme-customize-thumb:$source@$thumbPixelSize:$thumbBitmapConfig")
                    .crossfade(false)
                    .build(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = if (type == ThemeComponentType.BACKGROUNDS) {
                    ContentScale.Crop
                } else {
                    ContentScale.Fit
                },
            )
        } else {
            // The placeholder icon is decorative, with no content description, and has its own
            // size resource inside the fixed cell.
            Icon(
                imageVector = Icons.Outlined.Image,
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(R.dimen.theme_customize_thumb_icon_size)),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
