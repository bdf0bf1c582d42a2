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
import androidx.compose.ui.input.key.nativeKeyEvent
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

/**
 * Body of the Customize tab: the applied-subtitle line, one row per component type
 * (an expandable row for overlays, a source dropdown for the others) and, when
 * settings can be restored, the restore row.
 */
@Composable
fun ThemeCustomizeTabBody(
    ui: ThemeHubViewModel.UiState,
    soundManager: SoundManager,
    spacing: Dp,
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
    // Holds the last clicked row so its border and check icon are highlighted. It goes back to
    // null after a source is set or cleared.
    var selectedType by remember { mutableStateOf<ThemeComponentType?>(null) }
    // Created once per composition, one per component type, so each row keeps the same requester
    // across recompositions and can take focus back after a pick.
    val rowRequesters = remember {
        ThemeComponentType.entries.associateWith { FocusRequester() }
    }

    Text(
        text = stringResource(R.string.theme_manage_applied_subtitle),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
    ThemeComponentType.entries.forEach { type ->
        val requester = if (type == ThemeComponentType.entries.first() && firstRowFocusRequester != null) {
            firstRowFocusRequester
        } else {
            rowRequesters.getValue(type)
        }
        if (type == ThemeComponentType.OVERLAYS) {
            OverlaysExpandableRow(
                componentName = stringResource(type.labelRes()),
                summaryText = overlaySummaryLine(ui.overlaySummary),
                overlaySampleResolver = overlaySampleResolver,
                platformRowsResolver = overlayRowsResolver,
                snapshot = ui.overlaySummary,
                selected = selectedType == type,
                soundManager = soundManager,
                spacing = spacing,
                innerSpacing = innerSpacing,
                firstRowFocusRequester = requester,
                onClick = { selectedType = type },
                onManageOverlaysPerPlatform = onManageOverlaysPerPlatform,
            )
        } else {
            val activeTheme = ui.selections[type]
            val activeName = ui.selectedThemeName(type)
            // Counts the same overrides that are passed to the row below, so the caption's
            // exception count matches the exceptions listed.
            val exceptionCount = ui.overrides.count { it.type == type }
            // With no selected theme name, the source reads as manual.
            val sourceName = activeName?.let { stringResource(R.string.theme_customize_source_theme, it) }
                ?: stringResource(R.string.theme_manage_source_manual)
            // For example, a theme source with 2 overrides gives the source caption, the
            // separator, then the plural text for 2; with 0 overrides only the source caption is
            // shown.
            val summary = if (exceptionCount > 0) {
                "$sourceName${stringResource(R.string.theme_card_tag_separator)}${
                    pluralStringResource(R.plurals.theme_customize_exceptions, exceptionCount, exceptionCount)
                }"
            } else {
                sourceName
            }
            // After a set or clear, the selection is reset and focus is requested on this row's
            // requester, so focus lands back on the row that was edited.
            SourceDropdownRow(
                componentName = stringResource(type.labelRes()),
                summaryText = summary,
                type = type,
                selected = selectedType == type,
                activeTheme = activeTheme,
                themesProviding = ui.themesProviding(type),
                overrides = ui.overrides.filter { it.type == type },
                componentSampleResolver = componentSampleResolver,
                manualSampleResolver = manualSampleResolver,
                platformManualAssetResolver = platformManualAssetResolver,
                soundManager = soundManager,
                spacing = spacing,
                innerSpacing = innerSpacing,
                firstRowFocusRequester = requester,
                onClick = { selectedType = type },
                onClearSource = { onClearSource(type); selectedType = null; requester.requestFocus() },
                onSetSource = { id -> onSetSource(type, id); selectedType = null; requester.requestFocus() },
                onRevert = onRevert,
            )
        }
    }

    // The restore row is shown only while an undo snapshot exists.
    ui.settingsUndo?.let { undo ->
        SettingsRestoreRow(
            themeName = undo.themeName,
            soundManager = soundManager,
            spacing = spacing,
            innerSpacing = innerSpacing,
            onRestore = onRestoreSettings,
        )
    }
}

/** Caption for the Overlays row: the active source, plus the exception count when there are any. */
@Composable
private fun overlaySummaryLine(summary: ThemeHubViewModel.OverlaySummary): String {
    // Only the first built-in id is shown by its localized name. Any other id, including other
    // built-in ids, is shown as the raw id.
    val source = when (summary.activeId) {
        ThemeOverlayRegistry.BUILT_IN_IDS.first() -> stringResource(R.string.overlay_builtin_name)
        else -> summary.activeId
    }
    // Same layout as the other rows' captions: the source alone, or source, separator and plural
    // count.
    return if (summary.exceptionCount > 0) {
        "$source${stringResource(R.string.theme_card_tag_separator)}" +
            pluralStringResource(
                R.plurals.theme_customize_exceptions,
                summary.exceptionCount,
                summary.exceptionCount,
            )
    } else {
        source
    }
}

/**
 * Overlays row inside Customize, with an expandable sub-row:
 * - Confirm on the collapsed row triggers [onClick].
 * - Right expands the row when some platform row is a folder, announced via
 *   `overlay_row_expand_toast`; Left collapses it again.
 * - Expanded, a "choose per platform" sub-row is shown; confirming it (or the
 *   main row) calls [onManageOverlaysPerPlatform].
 */
@Composable
private fun OverlaysExpandableRow(
    componentName: String,
    summaryText: String,
    overlaySampleResolver: suspend () -> String?,
    platformRowsResolver: suspend () -> List<ThemeHubViewModel.OverlayPlatformRow>,
    snapshot: ThemeHubViewModel.OverlaySummary,
    selected: Boolean,
    soundManager: SoundManager,
    spacing: Dp,
    innerSpacing: Dp,
    firstRowFocusRequester: FocusRequester?,
    onClick: () -> Unit,
    onManageOverlaysPerPlatform: () -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    // Resolved on the IO dispatcher and reloaded when the resolver instance changes. It stays null
    // until resolved, and also when the resolver yields null; the thumbnail and its spacer are
    // then omitted. The path is paired with the overlays preview token, which is passed as the
    // themeId.
    val thumb by produceState<Pair<String, String?>?>(initialValue = null, overlaySampleResolver) {
        value = withContext(Dispatchers.IO) {
            overlaySampleResolver()?.let { ThemeOverlayRegistry.OVERLAYS_PREVIEW_TOKEN to it }
        }
    }
    // Starts as an empty list, so a Right press before the resolver returns plays the back sound
    // and does not expand.
    val platformRows by produceState(
        initialValue = emptyList<ThemeHubViewModel.OverlayPlatformRow>(),
        platformRowsResolver,
    ) {
        value = platformRowsResolver()
    }
    val context = LocalContext.current
    // Resolved here because stringResource is composable and cannot be called inside the key
    // handler below; the context is captured for the same reason.
    val expandToast = stringResource(R.string.overlay_row_expand_toast)

    // Runs the shared focus-then-press helper with this row's context and sound manager.
    fun focusThenPlay(soundResId: Int) {
        com.obnelia.launcher.ui.focusThenPress(context, soundManager, soundResId)
    }

    // Returning true consumes the key; false leaves it to normal focus traversal. Because of the
    // guards, Right while expanded and Left while collapsed fall through to false.
    val handleRowKey: (android.view.KeyEvent) -> Boolean = { event ->
        when (event.keyCode) {
            android.view.KeyEvent.KEYCODE_BUTTON_A,
            android.view.KeyEvent.KEYCODE_ENTER,
            android.view.KeyEvent.KEYCODE_NUMPAD_ENTER,
            android.view.KeyEvent.KEYCODE_DPAD_CENTER -> {
                // Once expanded, Confirm on the main row opens the per-platform screen instead of
                // calling onClick, matching the sub-row's click.
                if (expanded) {
                    focusThenPlay(R.raw.confirm)
                    onManageOverlaysPerPlatform()
                } else {
                    onClick()
                }
                true
            }
            android.view.KeyEvent.KEYCODE_DPAD_RIGHT if !expanded -> {
                // Right expands only when at least one platform row is a folder. Otherwise it
                // plays the back sound but still consumes the key, so Right never moves focus off
                // a collapsed row.
                if (platformRows.any { it.isFolder }) {
                    focusThenPlay(R.raw.tab_switch)
                    expanded = true
                    android.widget.Toast
                        .makeText(context, expandToast, android.widget.Toast.LENGTH_SHORT)
                        .show()
                } else {
                    focusThenPlay(R.raw.back)
                }
                true
            }
            android.view.KeyEvent.KEYCODE_DPAD_LEFT if expanded -> {
                focusThenPlay(R.raw.back)
                expanded = false
                true
            }
            else -> false
        }
    }
    // A selected row gets a 2dp secondary border; an unselected one gets a 1dp outline at 20%
    // alpha.
    val pickerBorder = if (selected) {
        androidx.compose.foundation.BorderStroke(2.dp, MaterialTheme.colorScheme.secondary)
    } else {
        androidx.compose.foundation.BorderStroke(
            1.dp,
            MaterialTheme.colorScheme.outline.copy(alpha = 0.20f),
        )
    }
    androidx.compose.material3.Surface(
        shape = androidx.compose.material3.CardDefaults.shape,
        color = MaterialTheme.colorScheme.surface,
        border = pickerBorder,
        tonalElevation = 1.dp,
        contentColor = MaterialTheme.colorScheme.onSurface,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(modifier = Modifier.padding(spacing)) {
            Card(
                onClick = onClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .focusable()
                    .focusRequester(firstRowFocusRequester ?: FocusRequester())
                    .onPreviewKeyEvent { event ->
                        if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                        // Only KeyDown reaches the handler, so a press acts once and its KeyUp
                        // passes through unhandled.
                        handleRowKey(event.nativeKeyEvent)
                    },
            ) {
                Row(
                    modifier = Modifier.padding(innerSpacing),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    thumb?.let { (themeId, thumbnail) ->
                        ThumbnailImage(
                            themeId = themeId,
                            thumbnailPath = thumbnail,
                            contentDescription = null,
                            modifier = Modifier
                                .width(80.dp)
                                .height(56.dp)
                                .clip(RoundedCornerShape(6.dp)),
                        )
                        Spacer(modifier = Modifier.width(innerSpacing))
                    }
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = componentName,
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text(
                            text = summaryText,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // A check marks the selected row; an edit icon marks the others.
                    if (selected) {
                        Icon(
                            imageVector = Icons.Default.CheckCircle,
                            contentDescription = stringResource(R.string.theme_customize_current_source),
                            tint = MaterialTheme.colorScheme.secondary,
                        )
                    } else {
                        Icon(
                            imageVector = Icons.Default.Edit,
                            contentDescription = stringResource(R.string.theme_source_dropdown_title),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }

            // The sub-row exists only while expanded and has no key handler of its own; a click
            // plays the confirm sound before opening the per-platform screen.
            if (expanded) {
                Card(
                    onClick = {
                        focusThenPlay(R.raw.confirm)
                        onManageOverlaysPerPlatform()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = innerSpacing, top = 6.dp),
                ) {
                    Row(
                        modifier = Modifier.padding(innerSpacing),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The count comes from the summary snapshot, not from the loaded platform
                        // rows.
                        Text(
                            text = stringResource(
                                R.string.overlay_row_choose_per_platform,
                                snapshot.perPlatformCount,
                            ),
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Icon(
                            imageVector = RetroChevronRight,
                            contentDescription = stringResource(R.string.theme_source_dropdown_title),
                            modifier = Modifier.size(18.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }
}

/**
 * A single clickable row offering to restore the settings of the named theme. Clicking the card
 * calls onRestore directly.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SettingsRestoreRow(
    themeName: String,
    soundManager: SoundManager,
    spacing: Dp,
    innerSpacing: Dp,
    onRestore: () -> Unit,
) {
    androidx.compose.material3.Surface(
        shape = androidx.compose.material3.CardDefaults.shape,
        color = MaterialTheme.colorScheme.surface,
        border = androidx.compose.foundation.BorderStroke(
            1.dp,
            MaterialTheme.colorScheme.secondary.copy(alpha = 0.55f),
        ),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Card(
            onClick = onRestore,
            modifier = Modifier
                .fillMaxWidth()
                .padding(spacing)
                .focusable(),
        ) {
            // Vertical padding is half the inner spacing, for example 16dp inner spacing gives 8dp
            // above and below.
            Row(
                modifier = Modifier.padding(horizontal = innerSpacing, vertical = (innerSpacing / 2)),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.Default.Refresh,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.secondary,
                    modifier = Modifier.padding(end = 10.dp),
                )
                Text(
                    text = stringResource(R.string.theme_restore_settings, themeName),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * A card showing the manifest's name with a ghost prefix, its author, and a button that starts the
 * ghost preview through onStartGhostPreview.
 */
@Composable
private fun GhostThemeSetting(
    themeId: String,
    meta: com.obnelia.launcher.data.entities.ThemeManifest,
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
