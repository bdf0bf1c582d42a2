package com.obnelia.launcher.ui.setup

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Gamepad
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.ViewList
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.data.entities.ExternalFrontendId
import com.obnelia.launcher.data.externalmedia.ExternalFrontendHandler
import com.obnelia.launcher.managers.FeatureTourCard
import com.obnelia.launcher.managers.InitialLibrarySummary
import com.obnelia.launcher.managers.buildFeatureTourCards

// Onboarding steps that have no dialog of their own: welcome, media migration, browsing style
// and the feature tour. Each is a step body with a header and a footer.

@Composable
internal fun WelcomeContent(onNext: () -> Unit, focusRequester: FocusRequester) {
    OnboardingStepBody(
        expanded = true,
        footer = {
            OnboardingStepFooter(
                primaryAction = OnboardingFooterAction(
                    label = stringResource(R.string.gamepad_button_start),
                    onClick = onNext,
                    focusRequester = focusRequester,
                ),
            )
        },
    ) {
        OnboardingStepHeader(
            stage = OnboardingJourneyStage.Welcome,
            title = stringResource(R.string.app_name),
            description = "",
            icon = Icons.Default.Gamepad,
        )
    }
}

/** Picks the frontend whose media folder to take over; the root picker opens at its first candidate. */
@Composable
internal fun MediaMigrationSetupContent(
    frontends: List<ExternalFrontendHandler>,
    onMigrate: (ExternalFrontendId, Uri) -> Unit,
    onSkip: () -> Unit,
    focusRequester: FocusRequester,
    embedded: Boolean,
) {
    val context = androidx.compose.ui.platform.LocalContext.current
    OnboardingStepBody(
        expanded = embedded,
        footer = {
            OnboardingStepFooter(
                backAction = OnboardingFooterAction(label = stringResource(R.string.setup_skip), onClick = onSkip),
            )
        },
    ) {
        OnboardingStepHeader(
            stage = OnboardingJourneyStage.Artwork,
            title = stringResource(R.string.onboarding_stage_artwork),
            description = "",
            icon = Icons.Default.PhotoLibrary,
        )
        frontends.forEachIndexed { index, frontend ->
            OutlinedButton(
                onClick = {
                    // The picker starts at the frontend's first known root; Uri.EMPTY leaves it at
                    // the picker's default location.
                    val suggested = frontend.findRootCandidates(context).firstOrNull()?.suggestedUri ?: Uri.EMPTY
                    onMigrate(frontend.frontendId, suggested)
                },
                enabled = frontend.isSupported,
                modifier = Modifier.fillMaxWidth()
                    .then(if (index == 0) Modifier.focusRequester(focusRequester) else Modifier),
            ) { Text(frontend.displayName) }
        }
    }
}

/** Chooses between the platform browser (true) and going straight to the game list (false). */
@Composable
internal fun BrowsingStyleContent(
    onSelectBrowsingStyle: (Boolean) -> Unit,
    focusRequester: FocusRequester,
    summaryText: InitialLibrarySummary?,
) {
    OnboardingStepBody(expanded = true) {
        OnboardingStepHeader(
            stage = OnboardingJourneyStage.Browsing,
            title = stringResource(R.string.onboarding_stage_browsing),
            description = summaryText?.let {
                pluralStringResource(R.plurals.platform_games_count, it.totalGames, it.totalGames)
            }.orEmpty(),
            icon = Icons.Default.Explore,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.onboarding_choice_spacing)),
        ) {
            OutlinedButton(
                onClick = { onSelectBrowsingStyle(true) },
                modifier = Modifier.weight(1f).focusRequester(focusRequester),
            ) { Text(stringResource(R.string.settings_platform_browser_enable_title)) }
            OutlinedButton(
                onClick = { onSelectBrowsingStyle(false) },
                modifier = Modifier.weight(1f),
            ) { Text(stringResource(R.string.settings_auto_hide_target_game_list)) }
        }
        Text(
            text = stringResource(R.string.settings_platform_browser_enable_desc),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** The feature tour: one page per step, the controls it teaches taken from the user's bindings. */
@Composable
internal fun FeatureTourContent(
    currentStep: Int,
    onNext: () -> Unit,
    onSkip: () -> Unit,
    focusRequester: FocusRequester,
    featureTourControls: FeatureTourControls,
    summaryText: InitialLibrarySummary?,
) {
    OnboardingStepBody(
        expanded = true,
        footer = {
            OnboardingStepFooter(
                primaryAction = OnboardingFooterAction(
                    label = stringResource(R.string.gamepad_button_start),
                    onClick = onNext,
                    focusRequester = focusRequester,
                ),
                backAction = OnboardingFooterAction(label = stringResource(R.string.setup_skip), onClick = onSkip),
            )
        },
    ) {
        // The cards depend on the library: an empty one also gets the web upload card.
        val cards = buildFeatureTourCards(summaryText)
        val card = cards.getOrNull(currentStep)
        OnboardingStepHeader(
            stage = OnboardingJourneyStage.Tour,
            title = card?.name ?: stringResource(R.string.onboarding_stage_tour),
            description = summaryText?.let {
                pluralStringResource(R.plurals.platform_games_count, it.totalGames, it.totalGames)
            }.orEmpty(),
            icon = Icons.Default.ViewList,
            currentStep = currentStep + 1,
            totalSteps = cards.size,
        )
        // The controls card names the buttons the user has bound.
        if (card == FeatureTourCard.Controls) {
            Text(
                text = "${featureTourControls.openSettingsBinding} · ${featureTourControls.platformNavigationButtons}",
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}
