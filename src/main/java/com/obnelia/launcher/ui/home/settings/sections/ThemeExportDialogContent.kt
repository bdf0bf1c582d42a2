/*
 * Shows the theme-export dialog in one of three phases picked from exportState: an editable form
 * when no export has started, a progress panel while one runs, and a result panel once it is done
 * or has failed. The form reads and writes MutableState holders passed in by the caller for name,
 * author, description and the include choices. A slug is derived from the name and drives both the
 * destination label and the warning about replacing an existing pack. One confirm lambda is shared
 * by the controller shortcut and the button row, so both paths share one guard. phaseFocus is
 * attached to the name field in the form phase and handed to the result panel as its close-button
 * focus target.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.domain.usecase.ExportThemePackUseCase
import com.obnelia.launcher.input.ControllerPrompt
import com.obnelia.launcher.ui.home.settings.SettingsButtonShortcutAction
import com.obnelia.launcher.ui.home.settings.settingsButtonShortcutActions
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel
import com.obnelia.launcher.ui.modifiers.gamepadScroll

/**
 * Holds everything the dialog needs, so that invoke only takes the dismiss callback;
 * requestDismiss cancels the form, while onClose is used only by the result panel.
 */
private class ThemeExportDialogContent(
    private val exportState: ThemeHubViewModel.ExportState?,
    private val phaseFocus: FocusRequester,
    private val cancelPrompt: ControllerPrompt,
    private val soundManager: SoundManager,
    private val onClose: () -> Unit,
    private val existingIds: Set<String>,
    private val onConfirm: (ExportThemePackUseCase.ExportRequest) -> Unit,
    private val name: MutableState<String>,
    private val author: MutableState<String>,
    private val exportPrompt: ControllerPrompt,
    private val includes: MutableState<ExportIncludes>,
    private val description: MutableState<String>,
) {
    @Composable
    operator fun invoke(requestDismiss: () -> Unit) {
        // A null state means no export has been requested yet, so the form is shown.
        when (val state = exportState) {
            null -> {
                // The slug is recomputed on every recomposition from the current name, so the
                // destination label and the replace warning follow each keystroke.
                val slug = ExportThemePackUseCase.slugify(name.value)
                // A matching slug only shows a warning and is passed to the button row; it does
                // not disable export.
                val replacesExisting = slug in existingIds
                // Export needs a non-blank name and at least one selected include; author and
                // description may be empty.
                val canExport = name.value.isNotBlank() && includes.value.anySelected
                // Description and includes are not keys here, but the lambda reads their .value
                // when it runs, so the latest text and toggles are still sent.
                val confirm: () -> Unit = remember(canExport, onConfirm, slug, name, author) {
                    {
                        // The lambda checks canExport itself, so a press from the shortcut or the
                        // button while the form is incomplete does nothing.
                        if (canExport) {
                            onConfirm(
                                exportRequest(
                                    slug,
                                    name.value,
                                    author.value,
                                    description.value,
                                    includes.value,
                                )
                            )
                        }
                    }
                }
                // Key code 99 is the controller's X button, which triggers the export.
                val exportAction = SettingsButtonShortcutAction(setOf(99), exportPrompt, canExport, confirm)
                // The same spacing is used by the outer column and by the scrolling inner column.
                val spacing = dimensionResource(R.dimen.app_drawer_dialog_spacing)
                // The shortcut modifier sits on the outer column, so the export button press is
                // handled anywhere in the form, not only inside the scrolling part.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .settingsButtonShortcutActions(listOf(exportAction))
                        .padding(dimensionResource(R.dimen.app_drawer_dialog_padding)),
                    verticalArrangement = Arrangement.spacedBy(spacing),
                ) {
                    val scrollState = rememberScrollState()
                    // weight(1f) gives the scrolling column only the height that is left, so the
                    // destination label, the warning and the buttons below it stay on screen.
                    // gamepadScroll drives the same scrollState as touch scrolling.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .verticalScroll(scrollState)
                            .gamepadScroll(scrollState),
                        verticalArrangement = Arrangement.spacedBy(spacing),
                    ) {
                        Text(
                            text = stringResource(R.string.theme_export_title),
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        Text(
                            text = stringResource(R.string.theme_export_explainer),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        // The name field takes phaseFocus, so focus can be moved to the first
                        // required input.
                        ExportField(
                            name.value,
                            { name.value = it },
                            R.string.theme_export_name_label,
                            ImeAction.Next,
                            Modifier.focusRequester(phaseFocus),
                        )
                        ExportIncludeToggles(includes.value, { includes.value = it }, soundManager)
                        ExportField(
                            author.value,
                            { author.value = it },
                            R.string.theme_export_author_label,
                            ImeAction.Next,
                        )
                        // Description is the last field, so it uses Done instead of Next.
                        ExportField(
                            description.value,
                            { description.value = it },
                            R.string.theme_export_description_label,
                            ImeAction.Done,
                        )
                    }
                    // The label shows the slug as typed so far, which may be empty while the name
                    // is blank.
                    Text(
                        text = stringResource(R.string.theme_export_destination, slug),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    if (replacesExisting) {
                        Text(
                            text = stringResource(R.string.theme_export_replaces),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                    // Both the shortcut and this row get the same confirm and canExport, so the
                    // button's enabled state and the shortcut agree.
                    ExportButtonRow(
                        replacesExisting,
                        canExport,
                        cancelPrompt,
                        exportPrompt,
                        soundManager,
                        requestDismiss,
                        confirm,
                    )
                }
            }

            is ThemeHubViewModel.ExportState.Running -> ExportProgressPanel(running = state)
            is ThemeHubViewModel.ExportState.Done,
            is ThemeHubViewModel.ExportState.Failed -> ExportResultPanel(
                state = state,
                closeFocusRequester = phaseFocus,
                closePrompt = cancelPrompt,
                soundManager = soundManager,
                onClose = onClose,
            )
        }
    }
}
