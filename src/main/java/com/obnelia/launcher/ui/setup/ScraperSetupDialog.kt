/*
 * Renders the artwork-scraper onboarding stage as a modal overlay whose body switches on a
 * ScraperSetupStep among four screens: intro, ScreenScraper login, SteamGridDB key entry and
 * ready-to-scrape. The dialog holds no flow state of its own. Every navigation and save goes out
 * through the callbacks, and the caller picks the next step and feeds back validation progress and
 * errors. One FocusRequester is created in the dialog, passed down to the content and attached by
 * each step to its primary control. Effects in the content ask for focus on it again whenever the
 * step changes or a ScreenScraper validation run ends, and the layout chooses between a pinned
 * footer and a scrolling column from the height actually available.
 */
package com.obnelia.launcher.ui.setup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.managers.ScraperSetupStep
import com.obnelia.launcher.ui.components.GamepadOutlinedTextField
import com.obnelia.launcher.ui.designsystem.style.LauncherSettingsSurface
import com.obnelia.launcher.ui.designsystem.style.SettingsSurfaceRole
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation

/**
 * Fraction of the screen height used as the dialog's height cap; on a screen 720 dp tall the cap
 * is 0.9 × 720 = 648 dp.
 */
private const val DIALOG_MAX_HEIGHT_FRACTION = 0.9f

/**
 * Modal dialog for the scraper-setup step of onboarding.
 */
@Composable
fun ScraperSetupDialog(
    step: ScraperSetupStep,
    hasExistingScreenScraperCreds: Boolean,
    hasExistingSteamGridDbKey: Boolean,
    screenScraperValidating: Boolean,
    screenScraperError: String?,
    onNext: () -> Unit,
    onBack: () -> Unit,
    onScreenScraperLogin: (username: String, password: String) -> Unit,
    onSteamGridDbSave: (String) -> Unit,
    onStartScraping: () -> Unit,
    onSkip: () -> Unit,
) {
    // Reads screenHeightDp from the current configuration, so the cap is recomputed on
    // recomposition after a configuration change such as rotation.
    val dialogMaxHeight = (LocalConfiguration.current.screenHeightDp * DIALOG_MAX_HEIGHT_FRACTION).dp
    // Shared focus target handed to each step's primary control.
    val stepFocusRequester = remember { FocusRequester() }

    // Dismissing the overlay calls onSkip, the same callback as the skip buttons. The shell
    // receives the same stepFocusRequester as its initial focus target, so which control it lands
    // on depends on the step being shown.
    GamepadOverlayShell(
        onDismiss = onSkip,
        initialFocusRequester = stepFocusRequester,
        animation = OverlayAnimation.CenterScale(),
        // Block dismiss while ScreenScraper is validating.
        dismissible = !screenScraperValidating,
        // Constrain the modal box to the dialog's capped height so dynamically sized onboarding steps
        // scroll inside the dialog instead of growing past a centered 90% dialog.
        modifier = Modifier.setupWindowWidth().heightIn(max = dialogMaxHeight),
        widthFraction = 1f,
        cornerRadius = dimensionResource(R.dimen.app_drawer_dialog_corner_radius),
        tonalElevation = dimensionResource(R.dimen.app_drawer_dialog_tonal_elevation),
    ) {
        // All step rendering is delegated here; the dialog itself adds only the overlay frame, the
        // height cap and the shared focus requester.
        ScraperSetupContent(
            step = step,
            hasExistingScreenScraperCreds = hasExistingScreenScraperCreds,
            hasExistingSteamGridDbKey = hasExistingSteamGridDbKey,
            screenScraperValidating = screenScraperValidating,
            screenScraperError = screenScraperError,
            onNext = onNext,
            onBack = onBack,
            onScreenScraperLogin = onScreenScraperLogin,
            onSteamGridDbSave = onSteamGridDbSave,
            onStartScraping = onStartScraping,
            onSkip = onSkip,
            stepFocusRequester = stepFocusRequester,
        )
    }
}

/**
 * Draws the header and the current step's body and footer, and keeps the focus bookkeeping. It
 * takes the focus requester from its caller rather than creating one, so the overlay shell and the
 * step controls work with the same instance.
 */
@Composable
fun ScraperSetupContent(
    step: ScraperSetupStep,
    hasExistingScreenScraperCreds: Boolean,
    hasExistingSteamGridDbKey: Boolean,
    screenScraperValidating: Boolean,
    screenScraperError: String?,
    onNext: () -> Unit,
    onBack: () -> Unit,
    onScreenScraperLogin: (username: String, password: String) -> Unit,
    onSteamGridDbSave: (String) -> Unit,
    onStartScraping: () -> Unit,
    onSkip: () -> Unit,
    stepFocusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    val inputModeManager = LocalInputModeManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // Written only by onFocusChanged on the content column and read through the hasFocus lambdas.
    // Because it is snapshot state, each call of a lambda sees the latest value.
    var contentHasFocus by remember { mutableStateOf(false) }

    // Keyed on Unit, this runs once when the content enters composition. It switches Compose to
    // keyboard input mode, where focus is driven by keys rather than touch, and hides any software
    // keyboard that is showing.
    LaunchedEffect(Unit) {
        inputModeManager.requestInputMode(InputMode.Keyboard)
        keyboardController?.hide()
    }

    // Restarts on every step change, and the run for the previous step is cancelled. Only the
    // newest step's focus wait therefore stays active.
    LaunchedEffect(step) {
        // Reset before waiting because the column may still report focus held by the previous
        // step's controls. awaitOnboardingStepFocus reads this flag through the lambda, so a stale
        // true must not be visible to it.
        contentHasFocus = false

        awaitOnboardingStepFocus(
            focusRequester = stepFocusRequester,
            focusManager = focusManager,
            hasFocus = { contentHasFocus },
        )
    }

    // Records that a validation run was seen. This lets the effect below tell a true-to-false
    // transition apart from the plain false at first composition.
    var wasValidating by remember { mutableStateOf(false) }

    // Once a validation run finishes, move focus back onto the step's primary control.
    LaunchedEffect(screenScraperValidating) {
        // The effect reruns on each change of the flag. Example: false at start returns at the
        // wasValidating check; true sets wasValidating; the next false clears it and asks for
        // focus again. The login step disables its fields and footer actions while validating, so
        // focus is requested once more after they are enabled again.
        if (screenScraperValidating) {
            wasValidating = true
            return@LaunchedEffect
        }
        if (!wasValidating) return@LaunchedEffect
        wasValidating = false
        // Cleared for the same reason as in the step effect, so the wait cannot end on focus state
        // left over from before validation.
        contentHasFocus = false

        awaitOnboardingStepFocus(
            focusRequester = stepFocusRequester,
            focusManager = focusManager,
            hasFocus = { contentHasFocus },
        )
    }

    // BoxWithConstraints exposes maxHeight, the space the overlay actually grants, which decides
    // the layout below.
    BoxWithConstraints(
        modifier = modifier.fillMaxSize(),
    ) {
        // True when the granted height is at least the pinned-actions minimum. In that case the
        // column fills the box and SpaceBetween pushes the footer to the bottom. Otherwise the
        // column scrolls with fixed spacing, because verticalScroll measures its content with
        // unbounded height and leaves SpaceBetween no spare room to distribute.
        val usesPinnedActions =
            maxHeight >=
                dimensionResource(R.dimen.onboarding_scraper_pinned_actions_min_height)
        // Remembered unconditionally, so the same scroll state is reused if the layout switches
        // back to the scrolling form.
        val scrollState = rememberScrollState()
        // onFocusChanged reports hasFocus whenever any descendant is focused, which is how
        // contentHasFocus learns that focus reached this step's controls. Padding is applied last,
        // after verticalScroll, so it sits inside the scrolled content and moves with it.
        val contentModifier =
            Modifier
                .fillMaxWidth()
                .then(
                    if (usesPinnedActions) {
                        Modifier.fillMaxSize()
                    } else {
                        Modifier.verticalScroll(scrollState)
                    },
                ).onFocusChanged { focusState ->
                    contentHasFocus = focusState.hasFocus
                }.padding(dimensionResource(R.dimen.app_drawer_dialog_padding))

        Column(
            modifier = contentModifier,
            verticalArrangement =
                if (usesPinnedActions) {
                    Arrangement.SpaceBetween
                } else {
                    Arrangement.spacedBy(dimensionResource(R.dimen.app_drawer_dialog_spacing))
                },
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Every step passes the same journey stage and step 3 of 3 to the header; only the
            // title changes with the step.
            val stage = OnboardingJourneyStage.Artwork
            // This when is an expression with no else branch, so it must cover every
            // ScraperSetupStep value. A new value needs a title here before this compiles.
            val title =
                when (step) {
                    ScraperSetupStep.Intro -> stringResource(R.string.setup_scraper_title)
                    ScraperSetupStep.ScreenScraperLogin -> stringResource(R.string.setup_scraper_screenscraper_title)
                    ScraperSetupStep.SteamGridDbKey -> stringResource(R.string.setup_scraper_steamgriddb_title)
                    ScraperSetupStep.ReadyToScrape -> stringResource(R.string.setup_scraper_ready_title)
                }
            OnboardingStepHeader(
                stage = stage,
                title = title,
                description = stringResource(R.string.onboarding_scraper_description),
                icon = Icons.Default.CloudDownload,
                currentStep = 3,
                totalSteps = 3,
            )

            // Each branch receives stepFocusRequester as primaryFocusRequester, but attaches it to
            // a different control. Intro and ReadyToScrape attach it to the footer's primary
            // button, the login step to the username field and the SteamGridDB step to the key
            // field.
            when (step) {
                ScraperSetupStep.Intro -> {
                    IntroContent(
                        hasExistingScreenScraperCreds = hasExistingScreenScraperCreds,
                        hasExistingSteamGridDbKey = hasExistingSteamGridDbKey,
                        onNext = onNext,
                        onSkip = onSkip,
                        primaryFocusRequester = stepFocusRequester,
                    )
                }

                ScraperSetupStep.ScreenScraperLogin -> {
                    ScreenScraperLoginContent(
                        screenScraperValidating = screenScraperValidating,
                        screenScraperError = screenScraperError,
                        onScreenScraperLogin = onScreenScraperLogin,
                        onNext = onNext,
                        onBack = onBack,
                        primaryFocusRequester = stepFocusRequester,
                    )
                }

                ScraperSetupStep.SteamGridDbKey -> {
                    SteamGridDbKeyContent(
                        onSteamGridDbSave = onSteamGridDbSave,
                        onNext = onNext,
                        onBack = onBack,
                        primaryFocusRequester = stepFocusRequester,
                    )
                }

                ScraperSetupStep.ReadyToScrape -> {
                    ReadyToScrapeContent(
                        hasExistingScreenScraperCreds = hasExistingScreenScraperCreds,
                        hasExistingSteamGridDbKey = hasExistingSteamGridDbKey,
                        onStartScraping = onStartScraping,
                        onSkip = onSkip,
                        onBack = onBack,
                        primaryFocusRequester = stepFocusRequester,
                    )
                }
            }
        }
    }
}

// --- Step Contents ---

@Composable
private fun IntroContent(
    hasExistingScreenScraperCreds: Boolean,
    hasExistingSteamGridDbKey: Boolean,
    onNext: () -> Unit,
    onSkip: () -> Unit,
    primaryFocusRequester: FocusRequester,
) {
    // Intro text sits above the provider grid and the settings hint, in column order.
    Text(
        text = stringResource(R.string.setup_scraper_intro_description),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodySmall,
    )

    // Provider status grid
    val providers =
        listOf(
            stringResource(R.string.setup_scraper_provider_screenscraper) to hasExistingScreenScraperCreds,
            stringResource(R.string.setup_scraper_provider_steamgriddb) to hasExistingSteamGridDbKey,
            stringResource(R.string.setup_scraper_provider_thegamesdb) to true,
            stringResource(R.string.setup_scraper_provider_igdb) to true,
        )
    // Only the first two chips follow the caller's flags. The third and fourth entries are
    // hard-coded to true, so they always render as connected.
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.app_drawer_dialog_action_gap)),
    ) {
        providers.forEachIndexed { index, (name, isConfigured) ->
            ProviderStatusChip(
                label = name,
                connected = isConfigured,
            )
            // A separator is placed after every chip except the last. With four providers, indices
            // 0 to 2 get one each, giving three separators.
            if (index < providers.lastIndex) {
                Text(
                    text = " \u00b7 ",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }

    InfoCard(text = stringResource(R.string.setup_scraper_settings_hint))

    // Intro has no secondary action. The primary action moves forward through onNext, and the
    // tertiary action leaves the whole scraper setup through onSkip.
    OnboardingStepFooter(
        primaryAction =
            OnboardingFooterAction(
                label = stringResource(R.string.setup_scraper_setup_providers_button),
                onClick = onNext,
                focusRequester = primaryFocusRequester,
            ),
        tertiaryAction =
            OnboardingFooterAction(
                label = stringResource(R.string.setup_scraper_skip_button),
                onClick = onSkip,
            ),
    )
}

/**
 * Login step. While screenScraperValidating is true, both fields and all three footer actions are
 * disabled, so the entered credentials cannot change while a request is pending.
 */
@Composable
private fun ScreenScraperLoginContent(
    screenScraperValidating: Boolean,
    screenScraperError: String?,
    onScreenScraperLogin: (username: String, password: String) -> Unit,
    onNext: () -> Unit,
    onBack: () -> Unit,
    primaryFocusRequester: FocusRequester,
) {
    // Credential input state, local to this step.
    val username = remember { mutableStateOf("") }
    // Remembered inside this branch of the step switch, so both fields start empty each time the
    // step is entered. Going Back and returning discards what was typed.
    val password = remember { mutableStateOf("") }

    Text(
        text = stringResource(R.string.setup_scraper_screenscraper_description),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodySmall,
    )

    // Credential inputs — side by side
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.app_drawer_dialog_body_spacing)),
        verticalAlignment = Alignment.Top,
    ) {
        // The username field carries the primary focus requester. It is the control the
        // step-change and end-of-validation effects aim focus at.
        GamepadOutlinedTextField(
            value = username.value,
            onValueChange = { username.value = it },
            modifier =
                Modifier
                    .weight(1f)
                    .focusRequester(primaryFocusRequester),
            enabled = !screenScraperValidating,
            label = { Text(stringResource(R.string.setup_scraper_username_label)) },
            singleLine = true,
        )
        // PasswordVisualTransformation masks only what is drawn; the state and the value passed to
        // the login callback hold the text as typed.
        GamepadOutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it },
            modifier = Modifier.weight(1f),
            enabled = !screenScraperValidating,
            label = { Text(stringResource(R.string.setup_scraper_password_label)) },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
        )
    }

    // Error message
    if (screenScraperError != null) {
        // Rendered whenever the caller supplies a non-null error, independently of the validating
        // flag. This step never clears the error itself.
        Text(
            text = screenScraperError,
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.error,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
        )
    }

    // Validating progress
    if (screenScraperValidating) {
        // Inline progress row, present only while validating. It sits below any error text.
        Row(
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.app_drawer_dialog_body_spacing)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(dimensionResource(R.dimen.onboarding_inline_progress_size)),
                strokeWidth = dimensionResource(R.dimen.onboarding_inline_progress_stroke),
            )
            Text(
                text = stringResource(R.string.setup_scraper_validating),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }

    // Info hint
    LinkHint(text = stringResource(R.string.setup_scraper_screenscraper_register_hint))

    // The login action is not gated on the fields being filled. It passes both values exactly as
    // typed, empty strings included. Skip-step moves forward through onNext without calling the
    // login callback.
    OnboardingStepFooter(
        primaryAction =
            OnboardingFooterAction(
                label = stringResource(R.string.setup_scraper_login_button),
                onClick = { onScreenScraperLogin(username.value, password.value) },
                enabled = !screenScraperValidating,
            ),
        secondaryAction =
            OnboardingFooterAction(
                label = stringResource(R.string.setup_scraper_skip_step_button),
                onClick = onNext,
                enabled = !screenScraperValidating,
            ),
        tertiaryAction =
            OnboardingFooterAction(
                label = stringResource(R.string.setup_scraper_back_button),
                onClick = onBack,
                enabled = !screenScraperValidating,
                icon = Icons.AutoMirrored.Filled.ArrowBack,
            ),
    )
}

/**
 * Nothing in this step depends on a validation flag, so its fields and actions are never locked.
 * The only gate is on the save action.
 */
@Composable
private fun SteamGridDbKeyContent(
    onSteamGridDbSave: (String) -> Unit,
    onNext: () -> Unit,
    onBack: () -> Unit,
    primaryFocusRequester: FocusRequester,
) {
    // API key input state
    val apiKey = remember { mutableStateOf("") }

    Text(
        text = stringResource(R.string.setup_scraper_steamgriddb_description),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodySmall,
    )

    // API key input
    GamepadOutlinedTextField(
        value = apiKey.value,
        onValueChange = { apiKey.value = it },
        modifier =
            Modifier
                .fillMaxWidth()
                .focusRequester(primaryFocusRequester),
        label = { Text(stringResource(R.string.setup_scraper_steamgriddb_key_label)) },
        placeholder = { Text(stringResource(R.string.setup_scraper_steamgriddb_key_placeholder)) },
        singleLine = true,
    )

    // Info hint
    LinkHint(text = stringResource(R.string.setup_scraper_steamgriddb_get_key_hint))

    // Save is enabled only for a non-blank key, so an empty or all-whitespace entry keeps it
    // disabled. The callback then receives apiKey.value untrimmed. Skip-step moves on through
    // onNext without saving.
    OnboardingStepFooter(
        primaryAction =
            OnboardingFooterAction(
                label = stringResource(R.string.setup_scraper_save_continue_button),
                onClick = { onSteamGridDbSave(apiKey.value) },
                enabled = apiKey.value.isNotBlank(),
            ),
        secondaryAction =
            OnboardingFooterAction(
                label = stringResource(R.string.setup_scraper_skip_step_button),
                onClick = onNext,
            ),
        tertiaryAction =
            OnboardingFooterAction(
                label = stringResource(R.string.setup_scraper_back_button),
                onClick = onBack,
                icon = Icons.AutoMirrored.Filled.ArrowBack,
            ),
    )
}

/**
 * Final step. It repeats the intro's provider grid, so the chips reflect the caller's flags as
 * they stand after the earlier steps.
 */
@Composable
private fun ReadyToScrapeContent(
    hasExistingScreenScraperCreds: Boolean,
    hasExistingSteamGridDbKey: Boolean,
    onStartScraping: () -> Unit,
    onSkip: () -> Unit,
    onBack: () -> Unit,
    primaryFocusRequester: FocusRequester,
) {
    Text(
        text = stringResource(R.string.setup_scraper_ready_description),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodySmall,
    )

    // Final provider status grid
    val providers =
        listOf(
            stringResource(R.string.setup_scraper_provider_screenscraper) to hasExistingScreenScraperCreds,
            stringResource(R.string.setup_scraper_provider_steamgriddb) to hasExistingSteamGridDbKey,
            stringResource(R.string.setup_scraper_provider_thegamesdb) to true,
            stringResource(R.string.setup_scraper_provider_igdb) to true,
        )
    // Same grid as the intro: the third and fourth providers are fixed to connected, with a
    // separator after every chip but the last.
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.app_drawer_dialog_action_gap)),
    ) {
        providers.forEachIndexed { index, (name, isConfigured) ->
            ProviderStatusChip(
                label = name,
                connected = isConfigured,
            )
            if (index < providers.lastIndex) {
                Text(
                    text = " \u00b7 ",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }

    // This advanced tip is always shown on the ready step.
    InfoCard(text = stringResource(R.string.setup_scraper_ready_tip_advanced))

    // Conditional SteamGridDB tip
    if (!hasExistingScreenScraperCreds && hasExistingSteamGridDbKey) {
        // Of the four combinations of the two flags, only a SteamGridDB key without ScreenScraper
        // credentials adds this second card.
        InfoCard(text = stringResource(R.string.setup_scraper_ready_tip_steamgriddb))
    }

    Text(
        text = stringResource(R.string.setup_scraper_start_hint),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodySmall,
    )

    // The Start button holds the primary focus here. Skip ends setup through onSkip, as on the
    // intro, and Back returns through onBack.
    OnboardingStepFooter(
        primaryAction =
            OnboardingFooterAction(
                label = stringResource(R.string.setup_scraper_start_button),
                onClick = onStartScraping,
                focusRequester = primaryFocusRequester,
            ),
        secondaryAction =
            OnboardingFooterAction(
                label = stringResource(R.string.setup_scraper_skip_button),
                onClick = onSkip,
            ),
        tertiaryAction =
            OnboardingFooterAction(
                label = stringResource(R.string.setup_scraper_back_button),
                onClick = onBack,
                icon = Icons.AutoMirrored.Filled.ArrowBack,
            ),
    )
}

/**
 * Full-width centred hint text in the muted body style; it has no click handling.
 */
@Composable
private fun LinkHint(text: String) {
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * Section-styled surface holding an info icon and text. The icon's content description is null, so
 * only the text is exposed to accessibility services.
 */
@Composable
private fun InfoCard(text: String) {
    LauncherSettingsSurface(
        role = SettingsSurfaceRole.Section,
        modifier = Modifier.fillMaxWidth(),
        shape =
            RoundedCornerShape(
                dimensionResource(R.dimen.settings_modal_section_corner_radius),
            ),
    ) {
        Row(
            modifier = Modifier.padding(dimensionResource(R.dimen.onboarding_info_card_padding)),
            horizontalArrangement =
                Arrangement.spacedBy(
                    dimensionResource(
                        R.dimen.app_drawer_dialog_body_spacing,
                    ),
                ),
            verticalAlignment = Alignment.Top,
        ) {
            Icon(
                imageVector = Icons.Default.Info,
                contentDescription = null,
                modifier =
                    Modifier.size(
                        dimensionResource(R.dimen.onboarding_info_icon_size),
                    ),
                tint = MaterialTheme.colorScheme.onSurface,
            )
            Text(
                text = text,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Status is shown twice on screen, by the check icon and by the label colour, and once to
 * accessibility through stateDescription.
 */
@Composable
private fun ProviderStatusChip(
    label: String,
    connected: Boolean,
) {
    // One accessibility element per chip so the tick + label read as a single "provider: status"
    // line instead of two fragments.
    val statusDescription =
        if (connected) {
            stringResource(R.string.onboarding_provider_status_connected)
        } else {
            stringResource(R.string.onboarding_provider_status_not_set_up)
        }
    Row(
        modifier =
            Modifier.semantics(mergeDescendants = true) {
                stateDescription = statusDescription
            },
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.onboarding_provider_chip_spacing)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When not connected the icon is left out rather than replaced, so an unconfigured chip is
        // narrower by the icon plus the row spacing.
        if (connected) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                modifier =
                    Modifier.size(
                        dimensionResource(R.dimen.onboarding_provider_chip_icon),
                    ),
                tint = MaterialTheme.colorScheme.primary,
            )
        }
        Text(
            text = label,
            color =
                if (connected) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
