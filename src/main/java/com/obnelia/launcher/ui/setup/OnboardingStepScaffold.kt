/*
 * Shows each onboarding window inside a gamepad overlay shell that cannot be dismissed, and routes
 * controller keys for it. OnboardingStepScaffold works out the back action for the current window
 * once per recomposition and moves focus back to the step content whenever the window changes. It
 * also catches key-down events before any child sees them and passes them to
 * handleOnboardingScaffoldKeyDown. OnboardingWindowContent picks the body composable for the
 * window and wires its callbacks to SetupCoordinator, giving every body the same focus requester.
 * The resolved back action drives both the B button and each body's skip or back button, so both
 * paths behave the same.
 */
package com.obnelia.launcher.ui.setup

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Gamepad
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.obnelia.launcher.R
import com.obnelia.launcher.data.entities.ExternalFrontendId
import com.obnelia.launcher.managers.InitialScanProgress
import com.obnelia.launcher.managers.LibrarySourceStep
import com.obnelia.launcher.managers.SetupCoordinator
import com.obnelia.launcher.managers.SetupState
import com.obnelia.launcher.ui.home.settings.SettingsFooterShortcutHost
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation
import com.obnelia.launcher.ui.overlay.OverlayTextEditingTracker
import com.obnelia.launcher.utils.RomFolderDetector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Scaffold for one onboarding step: it owns the focus requester, the text-editing tracker and the
 * footer shortcut host, which the shell, the key handler and the window body share while the
 * scaffold stays in composition.
 */
@Composable
internal fun OnboardingStepScaffold(
    window: OnboardingWindow,
    setupState: SetupState,
    setupCoordinator: SetupCoordinator,
    scope: CoroutineScope,
    onSelectPlatformBrowser: (Boolean) -> Unit,
    onPickExternalRoot: (ExternalFrontendId, Uri) -> Unit,
    featureTourControls: FeatureTourControls,
) {
    // The same requester is the shell's initial focus target and is handed to the window body, so
    // the body decides which control gets first focus.
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val view = LocalView.current
    // Whether the step content currently holds focus.
    var contentHasFocus by remember { mutableStateOf(false) }
    // The shell updates this tracker, and the key handler reads isEditing from it, so B, X and Y
    // reach a text field instead of being taken while the user types.
    val textEditingTracker = remember { OverlayTextEditingTracker() }
    // The footer gets the first chance at B, X and Y before the scaffold acts on them itself.
    val footerShortcutHost = remember { SettingsFooterShortcutHost() }
    // Recomputed on every recomposition, and the key handler reads .value at event time. A back
    // action that changes with state, such as Scraper while validation runs, therefore takes
    // effect on the next key press.
    val currentBackAction = rememberUpdatedState(
        resolveOnboardingBackAction(
            window = window,
            setupState = setupState,
            setupCoordinator = setupCoordinator,
        ),
    )

    // Re-focus the step content on every window change.
    LaunchedEffect(window) {
        // Resetting the flag before waiting stops a true value left over from the previous window
        // from ending the wait at once. The lambda lets the helper read the flag as it changes
        // rather than a copy taken here.
        contentHasFocus = false
        // Leave touch mode so DPAD focus is visible.
        view.requestFocusFromTouch()
        awaitOnboardingStepFocus(focusRequester, focusManager) { contentHasFocus }
    }

    // Preview key handling on the outer column sees keys before any descendant does. Only KeyDown
    // is passed on, so key-ups are never consumed here, and a true result stops the key from
    // reaching the window body.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { event ->
                event.type == KeyEventType.KeyDown &&
                    handleOnboardingScaffoldKeyDown(
                        keyCode = event.nativeKeyEvent.keyCode,
                        repeatCount = event.nativeKeyEvent.repeatCount,
                        window = window,
                        isEditing = textEditingTracker.isEditing,
                        backAction = currentBackAction.value,
                        setupCoordinator = setupCoordinator,
                        footerHost = footerShortcutHost,
                    )
            },
    ) {
        // Onboarding is captive: it cannot be dismissed, scrim taps and touches are blocked, and
        // the scrim is transparent. The card is sized by setupWindowWidth and 88% of the available
        // height.
        GamepadOverlayShell(
            // Onboarding is captive; closing the shell does nothing.
            onDismiss = { },
            initialFocusRequester = focusRequester,
            animation = OverlayAnimation.CenterScale(),
            scrimAlpha = 0f,
            modifier = Modifier.setupWindowWidth().fillMaxHeight(0.88f),
            cornerRadius = dimensionResource(R.dimen.setup_card_corner_radius),
            tonalElevation = dimensionResource(R.dimen.setup_card_elevation),
            dismissOnScrimTap = false,
            dismissible = false,
            blocksTouches = true,
            tracker = textEditingTracker,
            content = {
                Box(modifier = Modifier.onFocusChanged { contentHasFocus = it.hasFocus }) {
                    // onSkip receives the same back action that B triggers. A null action means
                    // the body's skip or back buttons do nothing, just as B does.
                    OnboardingWindowContent(
                        window = window,
                        setupState = setupState,
                        setupCoordinator = setupCoordinator,
                        scope = scope,
                        onSelectPlatformBrowser = onSelectPlatformBrowser,
                        onPickExternalRoot = onPickExternalRoot,
                        featureTourControls = featureTourControls,
                        onSkip = currentBackAction.value,
                        requester = focusRequester,
                    )
                }
            },
        )
    }
}

/**
 * Returns true when the key is consumed. While editing, B, X and Y return false so the text field
 * handles them. A repeat (repeatCount not 0) is consumed without acting, so holding a button fires
 * once: B held with repeatCount 2 returns true and calls nothing. B tries the footer first and
 * otherwise runs the back action, and it is consumed even when that action is null. X and Y are
 * consumed only when the footer handles them.
 */
internal fun handleOnboardingScaffoldKeyDown(
    keyCode: Int,
    repeatCount: Int,
    window: OnboardingWindow,
    isEditing: Boolean,
    backAction: (() -> Unit)?,
    setupCoordinator: SetupCoordinator,
    footerHost: SettingsFooterShortcutHost,
): Boolean =
    when (keyCode) {
        android.view.KeyEvent.KEYCODE_BUTTON_B -> {
            if (isEditing) {
                false
            } else if (repeatCount != 0) {
                true
            } else if (footerHost.handleKeyDown(keyCode)) {
                true
            } else {
                backAction?.invoke()
                true
            }
        }
        android.view.KeyEvent.KEYCODE_BUTTON_X,
        android.view.KeyEvent.KEYCODE_BUTTON_Y,
        -> {
            if (isEditing) {
                false
            } else if (repeatCount != 0) {
                true
            } else {
                footerHost.handleKeyDown(keyCode)
            }
        }
        // L1 and R1 page the feature tour back and forward only on the FeatureTour window, and
        // they ignore the editing state. On any other window they return false and pass the key
        // on.
        android.view.KeyEvent.KEYCODE_BUTTON_L1 -> {
            if (window != OnboardingWindow.FeatureTour) {
                false
            } else if (repeatCount != 0) {
                true
            } else {
                setupCoordinator.onFeatureTourPrevious()
                true
            }
        }
        android.view.KeyEvent.KEYCODE_BUTTON_R1 -> {
            if (window != OnboardingWindow.FeatureTour) {
                false
            } else if (repeatCount != 0) {
                true
            } else {
                setupCoordinator.onFeatureTourNext()
                true
            }
        }
        else -> false
    }

/**
 * Resolves the back action for the current onboarding window.
 * `null` means the window has no back destination.
 */
private fun resolveOnboardingBackAction(
    window: OnboardingWindow,
    setupState: SetupState,
    setupCoordinator: SetupCoordinator,
): (() -> Unit)? =
    when (window) {
        // These windows have no back destination. B is still consumed by the key handler but does
        // nothing, and the body receives a null onSkip.
        OnboardingWindow.Welcome,
        OnboardingWindow.Assets,
        OnboardingWindow.LibrarySource,
        OnboardingWindow.BrowsingStyle,
        OnboardingWindow.DetectingPlatforms,
        OnboardingWindow.AddingRomRoot,
        OnboardingWindow.CreatingLibraryScaffold,
        OnboardingWindow.WaitingForInitialScan,
        -> null

        // From the storage choice, back returns to the library source step.
        OnboardingWindow.StorageChoice -> setupCoordinator::onLibrarySourceBack

        // When the state locks the library-source back path, the wizard has no back action at all.
        OnboardingWindow.PlatformWizard ->
            if (setupState.librarySourceBackLocked) {
                null
            } else {
                setupCoordinator::onPlatformWizardBack
            }

        // Back on the migration window skips migration.
        OnboardingWindow.MediaMigration -> setupCoordinator::onMediaMigrationSkipped

        // While ScreenScraper validation runs, both B and skip do nothing. Once it ends, back
        // skips scraper setup.
        OnboardingWindow.Scraper ->
            if (setupState.screenScraperValidating) {
                null
            } else {
                setupCoordinator::onScraperSetupSkipped
            }

        // Back on the tour finishes the tour, so B acts as "done".
        OnboardingWindow.FeatureTour -> setupCoordinator::onFeatureTourFinished
    }

/**
 * Per-window body dispatch inside the scaffold's shell. Each body receives
 * [requester] as its initial focus target.
 */
@Suppress("LongParameterList")
@Composable
internal fun OnboardingWindowContent(
    window: OnboardingWindow,
    setupState: SetupState,
    setupCoordinator: SetupCoordinator,
    scope: CoroutineScope,
    onSelectPlatformBrowser: (Boolean) -> Unit,
    onPickExternalRoot: (ExternalFrontendId, Uri) -> Unit,
    featureTourControls: FeatureTourControls,
    onSkip: (() -> Unit)?,
    requester: FocusRequester,
) {
    // Each branch maps one OnboardingWindow to its body and passes requester under that body's own
    // parameter name.
    when (window) {
        OnboardingWindow.Welcome -> {
            WelcomeContent(onNext = setupCoordinator::onWelcomeStart, focusRequester = requester)
        }
        OnboardingWindow.Assets -> {
            // Null when no assets folder was detected, which the assets body receives as
            // detectedFolderPath.
            val assetFolderPath = setupState.detectedAssetsFolder?.displayPath
            // Both actions open the folder picker; a detected folder is its starting location.
            AssetsSetupContent(
                onSelectFolder = setupCoordinator::onSelectAssetsFolder,
                detectedFolderPath = assetFolderPath,
                onUseDetectedFolder = setupCoordinator::onSelectAssetsFolder,
                primaryActionFocusRequester = requester,
                expanded = true,
            )
        }

        OnboardingWindow.LibrarySource -> {
            LibrarySourceContent(
                romRoots = setupState.setupRomRoots,
                isLoading = setupState.isAddingSetupRoot,
                onGrantAccess = setupCoordinator::onRomFolderAccessGranted,
                onUseFolders = setupCoordinator::onChooseExistingRomFolders,
                onChooseFirstFolder = setupCoordinator::onChooseFirstSetupRomRoot,
                onAddFolder = { setupCoordinator.onAddSetupRomRoot() },
                onRemoveFolder = { root -> setupCoordinator.onRemoveSetupRomRoot(root) },
                onCreateStructure = setupCoordinator::onChooseCreateLibraryStructure,
                primaryFocusRequester = requester,
            )
        }

        OnboardingWindow.BrowsingStyle -> {
            // The platform browser choice is reported to the caller first, then the coordinator is
            // told the style was picked, in that order.
            BrowsingStyleContent(
                onSelectBrowsingStyle = { useThemedBrowser ->
                    onSelectPlatformBrowser(useThemedBrowser)
                    setupCoordinator.onBrowsingStyleSelected()
                },
                focusRequester = requester,
                summaryText = setupState.initialLibrarySummary,
            )
        }

        OnboardingWindow.DetectingPlatforms -> {
            OnboardingBlockingContent(
                title = stringResource(R.string.setup_detecting_title),
                message = stringResource(R.string.setup_detecting_message),
            )
        }

        OnboardingWindow.AddingRomRoot -> {
            OnboardingBlockingContent(title = stringResource(R.string.settings_rom_root_scanning))
        }

        // Shown as step 3 of 3 in the Library stage header rather than as a plain spinner.
        OnboardingWindow.CreatingLibraryScaffold -> {
            OnboardingBlockingContent(
                title = stringResource(R.string.onboarding_scaffold_creating_title),
                message = stringResource(R.string.onboarding_scaffold_creating_message),
                stage = OnboardingJourneyStage.Library,
                stepIndex = 3,
                stepCount = 3,
            )
        }

        OnboardingWindow.WaitingForInitialScan -> {
            // The progress object decides between a determinate bar and a spinner.
            OnboardingScanProgressContent(progress = setupState.initialScanProgress)
        }

        OnboardingWindow.StorageChoice -> {
            // onBack wraps onSkip so the call is null-safe. With no back action, pressing back
            // does nothing.
            LibraryScaffoldStorageContent(
                hasSdCard = setupState.hasRemovableStorage,
                onSelected = setupCoordinator::onCreateLibraryScaffold,
                onBack = { onSkip?.invoke() },
                internalFocusRequester = requester,
            )
        }

        OnboardingWindow.PlatformWizard -> {
            // Confirming starts the coordinator call in a coroutine on scope, so the callback
            // returns at once. onBack is passed through as nullable, so the wizard gets null when
            // back is locked.
            PlatformSetupWizardContent(
                detectedPlatforms = setupState.detectedPlatforms,
                onConfirm = { selected ->
                    scope.launch { setupCoordinator.onPlatformWizardConfirmed(selected) }
                },
                onBack = onSkip,
                isLibraryScaffold = setupState.librarySourceStep == LibrarySourceStep.ScaffoldPlatforms,
                destinationName = setupState.libraryScaffoldParentUri
                    ?.let { RomFolderDetector.getVolumeAwareDisplayPath(it) },
                isOnboarding = true,
                modifier = Modifier.fillMaxSize(),
                initialFocusRequester = requester,
            )
        }

        OnboardingWindow.MediaMigration -> {
            MediaMigrationSetupContent(
                frontends = setupState.detectedFrontends,
                onMigrate = onPickExternalRoot,
                onSkip = { onSkip?.invoke() },
                focusRequester = requester,
                embedded = true,
            )
        }

        OnboardingWindow.Scraper -> {
            // onBack and onNext move between scraper sub-steps through the coordinator. onSkip is
            // the resolved back action, which leaves scraper setup, or does nothing while
            // validation runs.
            ScraperSetupContent(
                step = setupState.scraperSetupStep,
                hasExistingScreenScraperCreds = setupState.hasExistingScreenScraperCreds,
                hasExistingSteamGridDbKey = setupState.hasExistingSteamGridDbKey,
                screenScraperValidating = setupState.screenScraperValidating,
                screenScraperError = setupState.screenScraperError,
                onNext = { setupCoordinator.onScraperSetupNextStep() },
                onBack = { setupCoordinator.onScraperSetupBack() },
                onScreenScraperLogin = { username, password ->
                    setupCoordinator.onScraperSetupScreenScraperLogin(username, password)
                },
                onSteamGridDbSave = { apiKey -> setupCoordinator.onScraperSetupSteamGridDbSave(apiKey) },
                onStartScraping = { setupCoordinator.onScraperSetupStartScraping() },
                onSkip = { onSkip?.invoke() },
                stepFocusRequester = requester,
            )
        }

        OnboardingWindow.FeatureTour -> {
            // onNext goes to the coordinator directly, while skip uses the resolved back action,
            // which finishes the tour.
            FeatureTourContent(
                currentStep = setupState.featureTourStep,
                onNext = setupCoordinator::onFeatureTourNext,
                onSkip = { onSkip?.invoke() },
                focusRequester = requester,
                featureTourControls = featureTourControls,
                summaryText = setupState.initialLibrarySummary,
            )
        }
    }
}

/** Per-platform scan progress shown during onboarding. */
@Composable
fun OnboardingScanProgressContent(progress: InitialScanProgress) {
    // A Scan-stage header sits on top, and the remaining space is filled by a centered column half
    // the card's width.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(dimensionResource(R.dimen.app_drawer_dialog_padding)),
        verticalArrangement = Arrangement.spacedBy(
            dimensionResource(R.dimen.app_drawer_dialog_spacing),
        ),
        horizontalAlignment = Alignment.Start,
    ) {
        OnboardingStepHeader(
            stage = OnboardingJourneyStage.Scan,
            title = stringResource(R.string.onboarding_initial_scan_title),
            description = stringResource(R.string.onboarding_initial_scan_message),
            icon = Icons.Default.Gamepad,
        )

        Box(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(0.5f),
                verticalArrangement = Arrangement.spacedBy(
                    dimensionResource(R.dimen.app_drawer_dialog_spacing),
                ),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // In determinate mode the bar follows progress.fraction. The line below is
                // formatted from the current system name, currentPosition and total, and falls
                // back to the finishing text once currentSystemName is null.
                if (progress.isDeterminate) {
                    LinearProgressIndicator(
                        progress = { progress.fraction },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    val lineText = progress.currentSystemName?.let { current ->
                        stringResource(
                            R.string.onboarding_initial_scan_line,
                            current,
                            progress.currentPosition,
                            progress.total,
                        )
                    } ?: stringResource(R.string.onboarding_initial_scan_finishing)
                    Text(
                        text = lineText,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth(),
                    )
                } else {
                    // When the total is not known, only an indeterminate spinner is shown.
                    CircularProgressIndicator()
                }
            }
        }
    }
}

/** Onboarding blocking-progress body. Shows a journey header when [stage] is
 * set, otherwise a plain title and optional message below the spinner. */
@Composable
fun OnboardingBlockingContent(
    title: String,
    message: String? = null,
    stage: OnboardingJourneyStage? = null,
    stepIndex: Int? = null,
    stepCount: Int? = null,
) {
    // With a stage, the header shows the title, the message (an empty description when the message
    // is null) and optional step numbers, followed by the spinner. Without a stage, the spinner
    // comes first, then the title, then the message if there is one. AddingRomRoot, for example,
    // passes only a title and gets a spinner above it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(dimensionResource(R.dimen.app_drawer_dialog_padding)),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(
            dimensionResource(R.dimen.app_drawer_dialog_spacing),
            Alignment.CenterVertically,
        ),
    ) {
        if (stage != null) {
            OnboardingStepHeader(
                stage = stage,
                title = title,
                description = message.orEmpty(),
                icon = Icons.Default.Gamepad,
                currentStep = stepIndex,
                totalSteps = stepCount,
            )
        }
        CircularProgressIndicator()
        if (stage == null) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
            )
        }
        if (stage == null && message != null) {
            Text(
                text = message,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
