/*
 * Renders the theme-export dialog and switches its body on the view model's export state. A null
 * state shows the form, Running shows the progress panel, and any other state shows the result
 * panel. The form keeps name, author, description and include choices in local Compose state, and
 * Confirm turns them into an ExportRequest through exportRequest. One FocusRequester is attached
 * to the Name field on the form and to the Close button on the result panel. A LaunchedEffect
 * keyed on exportPhaseKey requests it again each time the phase changes.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.domain.usecase.ExportThemePackUseCase
import com.obnelia.launcher.input.ControllerPrompt
import com.obnelia.launcher.ui.components.cancelControllerPrompt
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.components.GamepadOutlinedTextField
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.settings.settingsDialogActionMinHeight
import com.obnelia.launcher.ui.home.settings.SettingsToggleRow
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel
import com.obnelia.launcher.ui.modifiers.gamepadScroll
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation
import com.obnelia.launcher.ui.overlay.OverlaySizePolicy
import com.obnelia.launcher.ui.overlay.OverlayWindowPreset
import com.obnelia.launcher.ui.overlay.rememberOverlayWindowSize
import kotlinx.coroutines.delay

/**
 * An alpha of 1 draws the overlay surface fully opaque, so nothing behind the dialog shows
 * through.
 */
private const val EXPORT_DIALOG_OPAQUE_SURFACE_ALPHA = 1f
/**
 * Wait in milliseconds before the phase-change effect requests focus on firstFocusRequester.
 */
private const val EXPORT_DIALOG_REFOCUS_DELAY_MS = 50L

// Export's centred card reuses the Quick Options overlay preset for its bounded width/height.
@Composable
fun ThemeExportDialog(
    defaultName: String,
    defaultAuthor: String,
    existingIds: Set<String>,
    state: ThemeHubViewModel.ExportState?,
    onConfirm: (ExportThemePackUseCase.ExportRequest) -> Unit,
    onDismiss: () -> Unit,
    onClose: () -> Unit,
) {
    // The same SoundManager is passed to the form toggles, the button row and the result panel.
    val soundManager = LocalSoundManager.current
    // The Quick Options preset gives a fixed card width and a maximum height; the shell modifier
    // below applies both, so shorter content keeps the card shorter.
    val windowSize = rememberOverlayWindowSize(OverlaySizePolicy.spec(OverlayWindowPreset.QuickOptions))

    // Keyed on defaultName, so a new default resets the field and discards what the user typed.
    var name by remember(defaultName) { mutableStateOf(defaultName) }
    var author by remember(defaultAuthor) { mutableStateOf(defaultAuthor) }
    // Unkeyed, so the description persists across recompositions of this dialog, and it starts
    // empty.
    var description by remember { mutableStateOf("") }
    var includes by remember { mutableStateOf(ExportIncludes()) }
    /**
     * Keyboard users land on the first editable control (the Name field), or on the close button of a result.
     */
    val firstFocusRequester = remember { FocusRequester() }
    /**
     * While the export writes, dismissing the dialog is disabled.
     */
    val isRunning = state is ThemeHubViewModel.ExportState.Running
    // The form's Cancel button and the result panel's Close button both show this prompt.
    val cancelPrompt = cancelControllerPrompt()
    // The prompt is shown on the form's confirm button.
    val continuePrompt = controllerPromptFor(99)

    /**
     * Before an export starts, dismissing goes to [onDismiss]; once a phase is shown it goes to [onClose].
     */
    GamepadOverlayShell(
        onDismiss = if (state == null) onDismiss else onClose,
        defaultFocusRequester = firstFocusRequester,
        animation = OverlayAnimation.CenterScale(),
        modifier = Modifier
            .width(windowSize.width)
            .heightIn(max = windowSize.height),
        surfaceAlpha = EXPORT_DIALOG_OPAQUE_SURFACE_ALPHA,
        cornerRadius = dimensionResource(R.dimen.app_drawer_dialog_corner_radius),
        tonalElevation = dimensionResource(R.dimen.app_drawer_dialog_tonal_elevation),
        dismissible = !isRunning,
    ) {
        // State null means no export has started yet. Running is handled next, and else covers
        // every remaining ExportState, which exportPhaseKey names as Done and Failed.
        when (state) {
            null -> {
                // The trimmed name doubles as the pack id; for example, "  Neon " gives the id
                // "Neon".
                val exportId = name.trim()
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(dimensionResource(R.dimen.app_drawer_dialog_padding)),
                    verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.app_drawer_dialog_spacing)),
                ) {
                    // Only the Name field carries firstFocusRequester, so focus lands here when
                    // the form phase begins.
                    ExportField(
                        value = name,
                        onValueChange = { name = it },
                        label = R.string.theme_export_name_label,
                        imeAction = ImeAction.Next,
                        modifier = Modifier.focusRequester(firstFocusRequester),
                    )
                    ExportField(
                        value = author,
                        onValueChange = { author = it },
                        label = R.string.theme_export_author_label,
                        imeAction = ImeAction.Next,
                    )
                    ExportField(
                        value = description,
                        onValueChange = { description = it },
                        label = R.string.theme_export_description_label,
                        imeAction = ImeAction.Done,
                    )
                    // Each toggle click passes a new ExportIncludes up, and includes is replaced,
                    // which recomposes the toggles with the new checked states.
                    ExportIncludeToggles(
                        includes = includes,
                        onIncludesChange = { includes = it },
                        soundManager = soundManager,
                    )
                    // The id check runs on the trimmed name, so "Neon " counts as replacing an
                    // existing "Neon". A blank or all-space name disables confirm.
                    ExportButtonRow(
                        replacing = exportId in existingIds,
                        confirmEnabled = exportId.isNotEmpty(),
                        cancelPrompt = cancelPrompt,
                        confirmPrompt = continuePrompt,
                        soundManager = soundManager,
                        onCancel = onClose,
                        onConfirm = { onConfirm(exportRequest(exportId, name, author, description, includes)) },
                    )
                }
            }
            is ThemeHubViewModel.ExportState.Running -> ExportProgressPanel(state)
            else -> ExportResultPanel(
                state = state,
                closeFocusRequester = firstFocusRequester,
                closePrompt = cancelPrompt,
                soundManager = soundManager,
                onClose = onClose,
            )
        }
    }

    // Running maps to one fixed key however the file counts change, so progress updates do not
    // restart the effect below.
    val phaseKey = exportPhaseKey(state)

    /**
     * Re-grabs the initial focus after a short delay every time the panel changes (form, running, done or
     * failed). The running panel has no focus target, so it is skipped.
     */
    LaunchedEffect(phaseKey) {
        // isRunning comes from the same composition as phaseKey, so it describes the phase that
        // started this effect.
        if (isRunning) return@LaunchedEffect
        delay(EXPORT_DIALOG_REFOCUS_DELAY_MS)
        // firstFocusRequester is attached to the Name field in the form and to Close in a result,
        // so this one call covers both panels.
        firstFocusRequester.safeRequestFocus()
    }
}

/**
 * The when has no else, so it compiles only while these four cases cover every ExportState; each
 * string is a LaunchedEffect key.
 */
fun exportPhaseKey(state: ThemeHubViewModel.ExportState?): String = when (state) {
    null -> "form"
    is ThemeHubViewModel.ExportState.Running -> "running"
    is ThemeHubViewModel.ExportState.Done -> "done"
    is ThemeHubViewModel.ExportState.Failed -> "failed"
}

/** "Preparing…" before the file total is known, then real `files/total` ticks. */
@Composable
fun exportProgressLine(state: ThemeHubViewModel.ExportState.Running): String = if (state.fileCount <= 0)
    /**
     * Any fileCount of zero or below, not only zero, shows the preparing text. For example, 3
     * written of 12 shows the files string formatted with 3 and 12.
     */
    stringResource(R.string.theme_export_progress_preparing)
else
    stringResource(R.string.theme_export_progress_files, state.filesWritten, state.fileCount)

/**
 * Shown only while the state is Running; it has no focusable control, which is why the refocus
 * effect skips this phase.
 */
@Composable
internal fun ExportProgressPanel(running: ThemeHubViewModel.ExportState.Running) {
    // Children are centred both ways inside at least the panel minimum height. Because the live
    // region is on the whole Column, updates to the progress line are announced.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = dimensionResource(R.dimen.theme_export_panel_min_height))
            .padding(dimensionResource(R.dimen.app_drawer_dialog_padding))
            // Polite live region: announced when the screen reader is idle.
            .semantics { liveRegion = LiveRegionMode.Polite },
        verticalArrangement = Arrangement.spacedBy(
            dimensionResource(R.dimen.app_drawer_dialog_spacing),
            Alignment.CenterVertically
        ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(dimensionResource(R.dimen.theme_export_progress_spinner)),
            color = MaterialTheme.colorScheme.primary,
            strokeWidth = dimensionResource(R.dimen.theme_export_progress_spinner_stroke),
        )
        Text(
            stringResource(R.string.theme_export_progress_title),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        // This line is the only part that changes between Running states, as filesWritten and
        // fileCount advance.
        Text(
            exportProgressLine(running),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            stringResource(R.string.theme_export_progress_hold),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Reached for every non-null, non-Running state; the body first works out which kind of result it
 * received.
 */
@Composable
internal fun ExportResultPanel(
    state: ThemeHubViewModel.ExportState,
    closeFocusRequester: FocusRequester,
    closePrompt: ControllerPrompt,
    soundManager: SoundManager,
    onClose: () -> Unit,
) {
    // Safe casts leave exactly one of done and failed non-null for a Done or Failed state. If the
    // state is neither, both are null and the body text is empty.
    val done = state as? ThemeHubViewModel.ExportState.Done
    val failed = state as? ThemeHubViewModel.ExportState.Failed
    // Only a Done state carries warnings; for a Failed state this is an empty list, so the
    // warnings section is skipped.
    val warnings = done?.warnings.orEmpty()
    val spacing = dimensionResource(R.dimen.app_drawer_dialog_spacing)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(dimensionResource(R.dimen.app_drawer_dialog_padding)),
        verticalArrangement = Arrangement.spacedBy(spacing),
        horizontalAlignment = Alignment.Start,
    ) {
        // The failed title and error colour are chosen only when the cast to Failed succeeded;
        // every other state gets the done title.
        Text(
            stringResource(
                if (failed != null) R.string.theme_export_result_failed_title
                else R.string.theme_export_result_done_title
            ),
            // Polite live region so the result is announced once the screen reader is idle.
            modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
            color = if (failed != null) MaterialTheme.colorScheme.error
            else MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        Text(
            when {
                // The reason text from the Failed state is inserted into the failure message.
                failed != null -> stringResource(R.string.theme_export_failed, failed.reason)
                // The success message gets the written file count and the exported pack id.
                done != null -> stringResource(R.string.theme_export_result_done, done.fileCount, done.exportId)
                else -> ""
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        if (warnings.isNotEmpty()) {
            Text(
                stringResource(R.string.theme_export_result_warnings_title),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.labelMedium,
            )
            val warningScrollState = rememberScrollState()
            // Warnings are capped at a maximum height and scroll both by touch and by gamepad,
            // sharing one scroll state. They are spaced at half the dialog spacing.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = dimensionResource(R.dimen.theme_export_warnings_max_height))
                    .verticalScroll(warningScrollState)
                    .gamepadScroll(warningScrollState),
                verticalArrangement = Arrangement.spacedBy(spacing / 2),
                horizontalAlignment = Alignment.Start,
            ) {
                // Each warning string is rendered as its own Text in list order.
                warnings.forEach { warning ->
                    Text(
                        warning,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        // Close is the only focusable control here and holds firstFocusRequester, so the refocus
        // effect lands on it after a result appears.
        SettingsFilledActionButton(
            text = stringResource(R.string.theme_export_close_button),
            onClick = onClose,
            soundManager = soundManager,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = settingsDialogActionMinHeight())
                .focusRequester(closeFocusRequester),
            prompt = closePrompt,
        )
    }
}

/**
 * Every text field is trimmed. A null id falls back to the trimmed name, and a blank description
 * becomes null. For example, name " Neon ", description "  " gives id "Neon", name "Neon" and
 * description null. The dialog always passes a non-null exportId, so the fallback is not used from
 * there.
 */
internal fun exportRequest(
    id: String?,
    name: String,
    author: String,
    description: String,
    includes: ExportIncludes,
): ExportThemePackUseCase.ExportRequest = ExportThemePackUseCase.ExportRequest(
    id = id ?: name.trim(),
    name = name.trim(),
    author = author.trim(),
    description = description.trim().takeIf { it.isNotBlank() },
    includeTypes = includes.types,
    includeAppearance = includes.appearance,
    includeGameViews = includes.gameViews,
    includePlatformBrowser = includes.platformBrowser,
    includeCustomLayouts = includes.customLayouts,
)

// The what-to-include toggles, laid out in EXPORT_INCLUDE_COLUMNS columns.
private const val EXPORT_INCLUDE_COLUMNS = 2

/**
 * The toggles are built as label, checked and action triples, then laid out in rows of
 * EXPORT_INCLUDE_COLUMNS.
 */
@Composable
internal fun ExportIncludeToggles(
    includes: ExportIncludes,
    onIncludesChange: (ExportIncludes) -> Unit,
    soundManager: SoundManager,
) {
    // Each entry: label resource, checked state, toggle action.
    val toggles = buildList {
        // One toggle per theme component type, in enum order.
        ThemeComponentType.entries.forEach { type ->
            add(Triple(type.labelRes(), type in includes.types) {
                // Each lambda captures includes as it was at this composition and reports a new
                // value built from that snapshot.
                onIncludesChange(includes.toggle(type))
            })
        }
        // Settings-backed extras, always offered.
        add(Triple(R.string.theme_apply_appearance_settings_row, includes.appearance) {
            // Each extra flips only its own flag through copy, leaving the types and the other
            // flags as they were.
            onIncludesChange(includes.copy(appearance = !includes.appearance))
        })
        add(Triple(R.string.theme_apply_game_views_row, includes.gameViews) {
            onIncludesChange(includes.copy(gameViews = !includes.gameViews))
        })
        add(Triple(R.string.theme_apply_platform_browser_row, includes.platformBrowser) {
            onIncludesChange(includes.copy(platformBrowser = !includes.platformBrowser))
        })
        add(Triple(R.string.theme_apply_custom_layouts_row, includes.customLayouts) {
            onIncludesChange(includes.copy(customLayouts = !includes.customLayouts))
        })
    }
    // Section sub-label.
    Text(
        stringResource(R.string.theme_export_include_title),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelMedium,
    )
    // chunked makes full rows of two, plus one shorter final row when the count is odd. For
    // example, seven toggles become rows of 2, 2, 2 and 1.
    toggles.chunked(EXPORT_INCLUDE_COLUMNS).forEach { rowToggles ->
        Row(
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.app_drawer_dialog_spacing)),
            verticalAlignment = Alignment.Top,
        ) {
            // Equal weights split each row evenly between its toggles, and the entry's action runs
            // whatever checked value the row reports.
            rowToggles.forEach { (label, checked, onToggle) ->
                SettingsToggleRow(
                    label = stringResource(label),
                    checked = checked,
                    onCheckedChange = { onToggle() },
                    soundManager = soundManager,
                    modifier = Modifier.weight(1f),
                    textStyle = MaterialTheme.typography.bodyMedium,
                )
            }
            // Keep the last row's lone toggle at the same column width as every row above.
            repeat(EXPORT_INCLUDE_COLUMNS - rowToggles.size) {
                // With two columns, a final row holding one toggle gets one spacer; full rows get
                // none.
                Spacer(Modifier.weight(1f))
            }
        }
    }
}

// Single-line outlined text field with a label.
@Composable
internal fun ExportField(
    value: String,
    onValueChange: (String) -> Unit,
    label: Int,
    imeAction: ImeAction,
    modifier: Modifier = Modifier,
) {
    // Name and Author pass ImeAction.Next and Description passes Done; no keyboard actions are set
    // here.
    GamepadOutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(stringResource(label)) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = imeAction),
        modifier = modifier.fillMaxWidth(),
    )
}

// The bottom action pair. The exit guard keeps focus inside the row except when moving up.
// The confirm label switches to "replace" when the pack already exists.
@Composable
internal fun ExportButtonRow(
    replacing: Boolean,
    confirmEnabled: Boolean,
    cancelPrompt: ControllerPrompt,
    confirmPrompt: ControllerPrompt,
    soundManager: SoundManager,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
) {
    // focusGroup makes the two buttons one focus group, so moving between Cancel and Confirm stays
    // inside it. onExit fires only when focus tries to leave the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .focusProperties {
                onExit = {
                    if (exportButtonRowExitBlocked(requestedFocusDirection)) {
                        // Cancelling keeps focus on the current button. A direction that is not Up
                        // therefore has no effect here, because the buttons are the last controls
                        // in the form.
                        cancelFocusChange()
                    }
                }
            }
            .focusGroup(),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.app_drawer_dialog_spacing)),
        verticalAlignment = Alignment.Top,
    ) {
        // Equal-width twin actions.
        val actionModifier = Modifier
            .weight(1f)
            .heightIn(min = settingsDialogActionMinHeight())
        // The shared actionModifier gives both buttons weight 1, so each takes half the row width
        // and the same minimum height.
        SettingsOutlinedActionButton(
            text = stringResource(R.string.overlay_cancel_button),
            onClick = onCancel,
            soundManager = soundManager,
            modifier = actionModifier,
            prompt = cancelPrompt,
        )
        // Disabled while the trimmed name is empty; the label switches only on the replacing flag
        // passed in.
        SettingsFilledActionButton(
            text = stringResource(
                if (replacing) R.string.theme_export_replace_button
                else R.string.theme_export_confirm_button
            ),
            onClick = onConfirm,
            soundManager = soundManager,
            modifier = actionModifier,
            enabled = confirmEnabled,
            prompt = confirmPrompt,
        )
    }
}

/**
 * Only Up returns false. Down, Left, Right, Next and any other direction return true and are
 * blocked; for example, Down gives true.
 */
fun exportButtonRowExitBlocked(direction: FocusDirection): Boolean = direction != FocusDirection.Up
