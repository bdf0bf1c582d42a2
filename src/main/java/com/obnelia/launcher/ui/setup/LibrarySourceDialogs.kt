/*
 * Shows a setup dialog that asks where the library should go: internal storage or an SD card.
 * LibraryScaffoldStorageDialog creates a FocusRequester and passes it both to the overlay shell as
 * its initial focus target and to LibraryScaffoldStorageContent, which attaches it to the
 * internal-storage card so gamepad focus starts there. The content stacks a header, a row of two
 * LibrarySourceChoiceCard tiles and a footer with a back action. Picking a card reports a
 * LibraryScaffoldStorageTarget through onSelected. When hasSdCard is false, the SD tile shows a
 * different description, is disabled and not clickable, and its action label is dimmed.
 */
package com.obnelia.launcher.ui.setup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.SdStorage
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.managers.LibraryScaffoldStorageTarget
import com.obnelia.launcher.ui.designsystem.style.LauncherSettingsSurface
import com.obnelia.launcher.ui.designsystem.style.LauncherToggleChip
import com.obnelia.launcher.ui.designsystem.style.SettingsSurfaceRole
import com.obnelia.launcher.ui.modifiers.SettingsControlFocusStyle
import com.obnelia.launcher.ui.modifiers.SettingsControlShapeProfile
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation

/**
 * Tapping the scrim does not close this overlay, so it closes only through onDismiss, which is
 * wired to onBack. Its width comes from setupWindowWidth, and its height is
 * SOURCE_DIALOG_HEIGHT_FRACTION of the maximum height it is offered.
 */
@Composable
internal fun LibraryScaffoldStorageDialog(
    hasSdCard: Boolean,
    onSelected: (LibraryScaffoldStorageTarget) -> Unit,
    onBack: () -> Unit
) {
    // remember keeps one requester across recompositions, so the shell and the internal card hold
    // the same instance. The internal card is never disabled, so this initial focus target can
    // always take focus.
    val internalFocusRequester = remember { FocusRequester() }
    // The footer's back button gets the shell's dismiss lambda rather than onBack itself, so
    // leaving by button goes through the shell's own dismissal path.
    GamepadOverlayShell(
        onDismiss = onBack,
        initialFocusRequester = internalFocusRequester,
        animation = OverlayAnimation.CenterScale(),
        dismissOnScrimTap = false,
        modifier = Modifier
            .setupWindowWidth()
            .fillMaxHeight(SOURCE_DIALOG_HEIGHT_FRACTION),
        cornerRadius = dimensionResource(R.dimen.setup_card_corner_radius),
        tonalElevation = dimensionResource(R.dimen.setup_card_elevation),
        widthFraction = 1f,
        blocksTouches = true
    ) { dismiss ->
        LibraryScaffoldStorageContent(
            hasSdCard = hasSdCard,
            onSelected = onSelected,
            onBack = dismiss,
            internalFocusRequester = internalFocusRequester
        )
    }
}

@Composable
internal fun LibraryScaffoldStorageContent(
    hasSdCard: Boolean,
    onSelected: (LibraryScaffoldStorageTarget) -> Unit,
    onBack: () -> Unit,
    internalFocusRequester: FocusRequester
) {
    OnboardingStepBody {
        OnboardingStepHeader(
            stage = OnboardingJourneyStage.Library,
            title = stringResource(R.string.onboarding_storage_title),
            description = stringResource(R.string.onboarding_storage_description),
            icon = Icons.Filled.Storage,
            titleMaxLines = 2,
            descriptionMaxLines = 3
        )
        LauncherSettingsSurface(
            role = SettingsSurfaceRole.Section,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(dimensionResource(R.dimen.settings_modal_section_corner_radius))
        ) {
        }
        // Both cards use weight(1f) and fillMaxHeight, so they split the row width evenly and
        // stretch to the same height inside the card region's minimum height.
        Row(
            modifier = onboardingCardRegion(dimensionResource(R.dimen.onboarding_card_region_min_height)),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.onboarding_choice_spacing)),
            verticalAlignment = Alignment.Top
        ) {
            // Only this card carries internalFocusRequester, which is what makes it the initially
            // focused choice.
            LibrarySourceChoiceCard(
                icon = Icons.Filled.Storage,
                title = stringResource(R.string.onboarding_storage_internal_title),
                description = stringResource(R.string.onboarding_storage_internal_description),
                action = stringResource(R.string.onboarding_storage_choose_action),
                onClick = { onSelected(LibraryScaffoldStorageTarget.InternalStorage) },
                requester = internalFocusRequester,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
            )
            // enabled follows hasSdCard. For example, with hasSdCard false the description becomes
            // the unavailable string, the chip is disabled and no click modifier is attached, so
            // onSelected(SdCard) cannot fire.
            LibrarySourceChoiceCard(
                icon = Icons.Filled.SdStorage,
                title = stringResource(R.string.onboarding_storage_sd_title),
                description = stringResource(
                    if (hasSdCard) R.string.onboarding_storage_sd_description
                    else R.string.onboarding_storage_sd_unavailable
                ),
                action = stringResource(R.string.onboarding_storage_choose_action),
                enabled = hasSdCard,
                onClick = { onSelected(LibraryScaffoldStorageTarget.SdCard) },
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
            )
        }

        // The footer offers only a back action and no primary action, so choosing a card is the
        // only way forward from this step.
        OnboardingStepFooter(
            secondaryAction = OnboardingFooterAction(
                label = stringResource(R.string.onboarding_back),
                onClick = onBack,
                icon = Icons.AutoMirrored.Filled.ArrowBack
            )
        )
    }
}

/**
 * Draws one storage option as a fixed-unchecked LauncherToggleChip used as a tappable tile. The
 * optional requester lets the caller choose which tile receives focus.
 */
@Composable
private fun LibrarySourceChoiceCard(
    icon: ImageVector,
    title: String,
    description: String,
    action: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    requester: FocusRequester? = null,
    enabled: Boolean = true
) {
    val soundManager = LocalSoundManager.current
    val shape = RoundedCornerShape(dimensionResource(R.dimen.onboarding_choice_corner_radius))
    // checked is always false because the tile acts as a one-shot choice, not a toggle.
    LauncherToggleChip(
        checked = false,
        shape = shape,
        enabled = enabled,
        modifier = modifier
            .then(if (requester != null) Modifier.focusRequester(requester) else Modifier)
            .then(
                // Disabled cards are not clickable at all.
                if (enabled) {
                    // The click modifier is added only for enabled tiles. It gives a tile-shaped,
                    // detached focus style and passes soundManager along with the click.
                    Modifier.settingsInteractiveClick(
                        soundManager = soundManager,
                        shape = shape,
                        shapeProfile = SettingsControlShapeProfile.Tile,
                        focusStyle = SettingsControlFocusStyle.Detached,
                        onClick = onClick
                    )
                } else {
                    // A plain Modifier adds no click handling, so a disabled tile depends on the
                    // chip's enabled flag for its look and has no click path.
                    Modifier
                }
            )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(dimensionResource(R.dimen.onboarding_choice_padding)),
            verticalArrangement = Arrangement.spacedBy(
                dimensionResource(R.dimen.onboarding_choice_content_spacing)
             ),
             horizontalAlignment = Alignment.Start
        ) {
            // contentDescription is null because the title text next to the icon already names the
            // option.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(R.dimen.onboarding_choice_icon_size)),
                tint = MaterialTheme.colorScheme.primary
            )
            Text(title, style = MaterialTheme.typography.titleLarge)
            Text(
                description,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The weighted spacer takes the leftover column height, which pushes the action label
            // to the bottom, so labels line up across the two equal-height tiles.
            Spacer(Modifier.weight(1f))
            Text(
                action,
                style = MaterialTheme.typography.labelLarge,
                color = if (enabled) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = DISABLED_CHOICE_ALPHA)
                }
            )
        }
    }
}

/**
 * copy(alpha = ...) replaces the color's alpha rather than multiplying it, so the label is drawn
 * at 35% opacity.
 */
private const val DISABLED_CHOICE_ALPHA = 0.35f

/**
 * This is a fraction of the incoming maximum height: with 1000 px available, the dialog gets 880
 * px.
 */
private const val SOURCE_DIALOG_HEIGHT_FRACTION = 0.88f
