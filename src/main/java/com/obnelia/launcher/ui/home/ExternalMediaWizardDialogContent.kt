/*
 * Draws the body of a multi-step wizard dialog for linking an external frontend's media root: a
 * title, one panel chosen by the current step, and a footer with Back and Cancel buttons. The
 * class keeps no wizard state of its own; the step, the frontend list, the detected roots and the
 * current selection all come in through the constructor. Every user choice is passed back through
 * a callback: onSelectFrontend, onPickRoot, onBack, or the requestDismiss lambda given to invoke.
 * On each step at most one button gets stepFocusRequester, so the caller can move controller focus
 * to a sensible starting button.
 */
package com.obnelia.launcher.ui.home

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.externalmedia.ExternalFrontendHandler
import com.obnelia.launcher.data.externalmedia.ExternalRootCandidate
import com.obnelia.launcher.input.ControllerPrompt
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton

/**
 * All fields are private vals read during composition, so the dialog can only change step or
 * content when the caller builds a new instance with new values.
 */
internal class ExternalMediaWizardDialogContent(
    private val step: WizardStep,
    private val frontends: List<ExternalFrontendHandler>,
    private val stepFocusRequester: FocusRequester,
    private val onSelectFrontend: (ExternalFrontendHandler) -> Unit,
    private val soundManager: SoundManager,
    private val isDetecting: Boolean,
    private val detectedRoots: List<ExternalRootCandidate>,
    private val selectedFrontend: ExternalFrontendHandler?,
    private val onPickRoot: (ExternalFrontendHandler, Uri?) -> Unit,
    private val onBack: () -> Unit,
    private val cancelPrompt: ControllerPrompt,
) {
    @Composable
    operator fun invoke(requestDismiss: () -> Unit) {
        // Remembering the scroll state keeps the scroll position across recompositions. The column
        // scrolls when a long frontend or root list is taller than the dialog.
        val scrollState = rememberScrollState()
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState)
                .padding(dimensionResource(id = R.dimen.app_drawer_dialog_padding)),
            verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.app_drawer_dialog_spacing)),
        ) {
            Text(
                stringResource(R.string.external_wizard_title),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
            )

            when (step) {
                WizardStep.SelectFrontend -> {
                    Column(verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.app_drawer_dialog_body_spacing))) {
                        Text(
                            stringResource(R.string.external_wizard_select_frontend),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // indexOfFirst returns -1 when no handler is supported, and then no button
                        // gets the focus requester. For example, support flags [false, true, true]
                        // give index 1, so the second button receives focus.
                        val firstSupportedIndex = frontends.indexOfFirst { it.isSupported }
                        frontends.forEachIndexed { index, handler ->
                            val label = if (handler.isSupported) {
                                handler.displayName
                            } else {
                                // Unsupported handlers stay in the list with a wrapped "coming
                                // soon" label, and the enabled flag below disables them, so they
                                // can neither be clicked nor be the focus target.
                                stringResource(R.string.external_wizard_coming_soon, handler.displayName)
                            }
                            SettingsOutlinedActionButton(
                                text = label,
                                onClick = { onSelectFrontend(handler) },
                                soundManager = soundManager,
                                modifier = Modifier.fillMaxWidth(),
                                enabled = handler.isSupported,
                                requester = if (index == firstSupportedIndex) stepFocusRequester else null,
                            )
                        }
                    }
                }

                WizardStep.Detecting -> {
                    Column(verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.app_drawer_dialog_body_spacing))) {
                        Text(
                            stringResource(R.string.external_wizard_detecting),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // The explanatory text is always shown on this step, but the progress bar
                        // appears only while isDetecting is true.
                        if (isDetecting) {
                            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                        }
                    }
                }

                WizardStep.SelectRoot -> {
                    Column(verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.app_drawer_dialog_body_spacing))) {
                        Text(
                            stringResource(R.string.external_wizard_select_root),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // With no detected roots, only this message and the manual-pick button
                        // remain. The manual-pick button then takes the focus requester instead of
                        // a root button.
                        if (detectedRoots.isEmpty()) {
                            Text(
                                stringResource(R.string.external_wizard_no_roots),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        } else {
                            // The first candidate gets focus. A click forwards the candidate's
                            // suggestedUri together with the selected frontend. If
                            // selectedFrontend is null, the let is skipped and the click does
                            // nothing.
                            detectedRoots.forEachIndexed { index, candidate ->
                                SettingsOutlinedActionButton(
                                    text = candidate.displayPath,
                                    onClick = {
                                        selectedFrontend?.let { handler -> onPickRoot(handler, candidate.suggestedUri) }
                                    },
                                    soundManager = soundManager,
                                    modifier = Modifier.fillMaxWidth(),
                                    requester = if (index == 0) stepFocusRequester else null,
                                    maxLines = 1,
                                )
                            }
                        }
                        // Passing a null Uri to onPickRoot is how a manual pick is told apart from
                        // choosing a detected root. As with the root buttons, nothing happens when
                        // no frontend is selected.
                        SettingsOutlinedActionButton(
                            text = stringResource(R.string.external_wizard_pick_manual),
                            onClick = {
                                selectedFrontend?.let { handler -> onPickRoot(handler, null) }
                            },
                            soundManager = soundManager,
                            modifier = Modifier.fillMaxWidth(),
                            requester = if (detectedRoots.isEmpty()) stepFocusRequester else null,
                        )
                    }
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.app_drawer_dialog_spacing), Alignment.End),
                verticalAlignment = Alignment.Top,
            ) {
                // The first step has nothing to go back to, so Back appears only on later steps.
                if (step != WizardStep.SelectFrontend) {
                    SettingsOutlinedActionButton(
                        text = stringResource(R.string.external_wizard_back),
                        onClick = onBack,
                        soundManager = soundManager,
                    )
                }
                // On the Detecting step no other button exists to hold focus, so Cancel takes the
                // focus requester there. On other steps it is not a focus target, but cancelPrompt
                // still gives it a controller prompt.
                SettingsOutlinedActionButton(
                    text = stringResource(R.string.dialog_cancel),
                    onClick = requestDismiss,
                    soundManager = soundManager,
                    requester = if (step == WizardStep.Detecting) stepFocusRequester else null,
                    prompt = cancelPrompt,
                )
            }
        }
    }
}
