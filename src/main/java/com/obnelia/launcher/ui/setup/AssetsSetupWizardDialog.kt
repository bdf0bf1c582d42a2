/*
 * Renders the first onboarding step, where the user picks the folder that artwork assets are read
 * from, inside a gamepad overlay that cannot be dismissed. AssetsSetupWizardDialog only supplies
 * the window: a height cap, the animation and a focus requester. AssetsSetupContent builds the
 * body. When detectedFolderPath is non-null, the body shows that path in an info card and offers
 * it as the primary action. Otherwise the body offers only the folder picker. The same
 * FocusRequester is passed from the shell down to whichever primary footer button is shown, so
 * gamepad focus starts on it.
 */
package com.obnelia.launcher.ui.setup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.designsystem.style.LauncherSettingsSurface
import com.obnelia.launcher.ui.designsystem.style.SettingsSurfaceRole
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation

/**
 * Caps the dialog at this share of the screen height. For example, an 800dp-tall screen gives a
 * 720dp maximum.
 */
private const val DIALOG_MAX_HEIGHT_FRACTION = 0.9f

@Composable
fun AssetsSetupWizardDialog(
    onSelectFolder: () -> Unit,
    detectedFolderPath: String? = null,
    onUseDetectedFolder: () -> Unit = {},
) {
    // The height is read from the current configuration during composition. A rotation or resize
    // therefore recomputes the cap, for example 400dp × 0.9 = 360dp in landscape.
    val maxHeight = (LocalConfiguration.current.screenHeightDp * DIALOG_MAX_HEIGHT_FRACTION).dp
    // The requester is remembered so that recomposition keeps one instance. The shell's
    // initialFocusRequester and the footer button must hold the same object for initial focus to
    // land on that button.
    val primaryActionFocusRequester = remember { FocusRequester() }
    // onDismiss does nothing and dismissible is false. The only ways out are the footer actions,
    // which call the supplied callbacks.
    GamepadOverlayShell(
        onDismiss = {},
        initialFocusRequester = primaryActionFocusRequester,
        animation = OverlayAnimation.CenterScale(),
        modifier = Modifier
            .setupWindowWidth()
            .heightIn(max = maxHeight),
        cornerRadius = dimensionResource(R.dimen.app_drawer_dialog_corner_radius),
        tonalElevation = dimensionResource(R.dimen.app_drawer_dialog_tonal_elevation),
        contentAlignment = Alignment.Center,
        dismissible = false,
    ) {
        // The callbacks and the path are passed through unchanged. The dialog adds no logic of its
        // own around the choice.
        AssetsSetupContent(
            onSelectFolder = onSelectFolder,
            detectedFolderPath = detectedFolderPath,
            onUseDetectedFolder = onUseDetectedFolder,
            primaryActionFocusRequester = primaryActionFocusRequester,
        )
    }
}

/**
 * The body is public and takes its own modifier and expanded flag, so it can be hosted outside the
 * dialog. The caller must still supply a FocusRequester for the primary button.
 */
@Composable
fun AssetsSetupContent(
    onSelectFolder: () -> Unit,
    detectedFolderPath: String?,
    onUseDetectedFolder: () -> Unit,
    primaryActionFocusRequester: FocusRequester,
    modifier: Modifier = Modifier,
    expanded: Boolean = false,
) {
    OnboardingStepBody(
        modifier = modifier,
        expanded = expanded,
        footer = {
            if (detectedFolderPath == null) {
                // With no detected path there is a single action, which opens the folder picker.
                // It carries the focus requester, so it is focused first.
                OnboardingStepFooter(
                    primaryAction = OnboardingFooterAction(
                        label = stringResource(R.string.setup_assets_choose_location),
                        onClick = onSelectFolder,
                        focusRequester = primaryActionFocusRequester,
                    ),
                )
            } else {
                // With a detected path, accepting it is the primary, focused action. Choosing a
                // different folder falls back to the same onSelectFolder callback, and that
                // secondary button gets no requester.
                OnboardingStepFooter(
                    primaryAction = OnboardingFooterAction(
                        label = stringResource(R.string.setup_assets_use_detected),
                        onClick = onUseDetectedFolder,
                        focusRequester = primaryActionFocusRequester,
                    ),
                    secondaryAction = OnboardingFooterAction(
                        label = stringResource(R.string.setup_assets_choose_different),
                        onClick = onSelectFolder,
                    ),
                )
            }
        },
    ) {
        // The step position is fixed at 1 of 3 here rather than derived from any flow state.
        OnboardingStepHeader(
            stage = OnboardingJourneyStage.Artwork,
            title = stringResource(R.string.setup_assets_title),
            description = stringResource(R.string.onboarding_assets_description),
            icon = Icons.Default.Folder,
            currentStep = 1,
            totalSteps = 3,
        )
        // This uses the same null check as the footer, so the info card appears exactly when the
        // "use detected" action does.
        if (detectedFolderPath != null) {
            LauncherSettingsSurface(
                role = SettingsSurfaceRole.Section,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(
                    dimensionResource(R.dimen.settings_modal_section_corner_radius),
                ),
            ) {
                Column(
                    modifier = Modifier.padding(
                        dimensionResource(R.dimen.onboarding_info_card_padding),
                    ),
                    verticalArrangement = Arrangement.spacedBy(
                        dimensionResource(R.dimen.onboarding_info_card_spacing),
                    ),
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(
                            dimensionResource(R.dimen.onboarding_info_card_spacing),
                        ),
                    ) {
                        // The icon has a null contentDescription, so accessibility services skip
                        // it. The label text beside it carries the meaning.
                        Icon(
                            imageVector = Icons.Default.Info,
                            contentDescription = null,
                            modifier = Modifier.size(
                                dimensionResource(R.dimen.onboarding_info_icon_size),
                            ),
                            tint = MaterialTheme.colorScheme.tertiary,
                        )
                        Text(
                            text = stringResource(R.string.setup_assets_found_existing),
                            style = MaterialTheme.typography.labelLarge,
                            color = MaterialTheme.colorScheme.tertiary,
                        )
                    }
                    // The path is limited to one line and ends in an ellipsis. A long path
                    // therefore loses its end on narrow windows, and it is indented under the
                    // label row.
                    Text(
                        text = detectedFolderPath,
                        modifier = Modifier.padding(
                            start = dimensionResource(R.dimen.onboarding_info_indent),
                        ),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurface,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
