/*
 * Renders the external media wizard dialog from four shared MutableState holders and turns its
 * callbacks into state changes. Picking a supported frontend moves the step to Detecting and sets
 * the detecting flag. Close, cancel and picker launch each reset the step to SelectFrontend, clear
 * the frontend and roots, and turn detection off. Close and picker launch also hide the wizard
 * through showWizardState, while cancel leaves it visible.
 */
package com.obnelia.launcher.ui.home

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import com.obnelia.launcher.data.entities.ExternalFrontendId
import com.obnelia.launcher.data.externalmedia.ExternalFrontendHandler
import com.obnelia.launcher.data.externalmedia.ExternalFrontendRegistry
import com.obnelia.launcher.data.externalmedia.ExternalRootCandidate

/**
 * External media wizard dialog content for the Overrides & Scraping tab.
 */
internal class OverridesScrapingTabContent(
    private val frontendRegistry: ExternalFrontendRegistry,
    private val onLaunchExternalRootPicker: (ExternalFrontendId, Uri?) -> Unit,
    private val wizardStepState: MutableState<WizardStep>,
    private val selectedFrontendState: MutableState<ExternalFrontendHandler?>,
    private val detectedRootsState: MutableState<List<ExternalRootCandidate>>,
    private val isDetectingState: MutableState<Boolean>,
    private val showWizardState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Delegated reads subscribe this composable to each state, so the dialog recomposes
        // whenever one changes, including detection results written elsewhere.
        val wizardStep by wizardStepState
        val selectedFrontend by selectedFrontendState
        val detectedRoots by detectedRootsState
        val isDetecting by isDetectingState

        ExternalMediaWizardDialog(
            step = wizardStep,
            frontend = selectedFrontend,
            detectedRoots = detectedRoots,
            detectInProgress = isDetecting,
            availableFrontends = frontendRegistry.all,
            onClose = {
                showWizardState.value = false
                wizardStepState.value = WizardStep.SelectFrontend
                selectedFrontendState.value = null
                detectedRootsState.value = emptyList()
                isDetectingState.value = false
            },
            onSelectFrontend = { handler ->
                if (handler.isSupported) {
                    // An unsupported handler is ignored, and the wizard stays on its current step.
                    selectedFrontendState.value = handler
                    wizardStepState.value = WizardStep.Detecting
                    // This only marks detection as running: nothing in this class starts the
                    // lookup or fills detectedRootsState.
                    isDetectingState.value = true
                }
            },
            onLaunchRootPicker = { handler, uri ->
                onLaunchExternalRootPicker(handler.frontendId, uri)
                showWizardState.value = false
                wizardStepState.value = WizardStep.SelectFrontend
                selectedFrontendState.value = null
                detectedRootsState.value = emptyList()
                isDetectingState.value = false
            },
            onCancel = {
                wizardStepState.value = WizardStep.SelectFrontend
                selectedFrontendState.value = null
                detectedRootsState.value = emptyList()
                isDetectingState.value = false
            }
        )
    }
}
