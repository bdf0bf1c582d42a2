/*
 * Shows a full-screen modal overlay in which the user picks one of two display preferences and
 * whether that choice applies to the whole platform. Both choices live in local Compose state and
 * are read only when the confirm button passes them to onConfirm. Tapping the dimmed backdrop, or
 * pressing the B or Back key, calls onDismiss instead. Each option is drawn by DisplayChoiceCard,
 * which holds no state: the dialog passes it whether it is selected and a click lambda that writes
 * the dialog's state. After the first frame, focus moves to the primary option so remote or
 * gamepad navigation starts there.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Monitor
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton
import com.obnelia.launcher.ui.modifiers.SettingsControlFocusStyle
import com.obnelia.launcher.ui.modifiers.settingsInteractiveFocus
import com.obnelia.launcher.ui.modifiers.settingsPillInteractiveFocus

/**
 * Composable dialog to let user select display preference for game launch.
 *
 * @param platformName Name of the platform shown in the apply-to-platform label
 * @param onConfirm Called with (selectedPreference, applyToPlatform) on confirmation
 * @param onDismiss Called when dialog is dismissed without choosing
 */
@Composable
fun DisplayPreferenceDialog(
    platformName: String,
    onConfirm: (DisplayPreference, applyToPlatform: Boolean) -> Unit,
    onDismiss: () -> Unit
) {
    // Starts as PRIMARY on every showing, because remember keeps the value only while the dialog
    // stays in composition. Clicking a card only changes this state, and nothing is reported until
    // confirm is pressed.
    var selectedPreference by remember { mutableStateOf(DisplayPreference.PRIMARY) }
    // Defaults to checked. The whole checkbox row toggles this value, not the Checkbox itself.
    var applyToPlatform by remember { mutableStateOf(true) }
    // The same sound manager is passed to both cards, the checkbox row and the confirm button, so
    // they all go through one instance.
    val soundManager = LocalSoundManager.current
    // Only the primary card gets this requester, and the LaunchedEffect at the end of the dialog
    // uses it to place the first focus.
    val primaryFocusRequester = remember { FocusRequester() }
    val dialogMaxWidth = dimensionResource(R.dimen.display_pref_dialog_max_width)
    val dialogPadding = dimensionResource(R.dimen.display_pref_dialog_padding)
    val sectionSpacing = dimensionResource(R.dimen.display_pref_dialog_spacing)
    val cardSpacing = dimensionResource(R.dimen.display_pref_dialog_card_spacing)
    val cardShape = dimensionResource(R.dimen.display_pref_dialog_card_corner)
    val dialogShape = dimensionResource(R.dimen.display_pref_dialog_corner_radius)
    val checkboxPadding = dimensionResource(R.dimen.display_pref_dialog_checkbox_vertical_padding)
    val checkboxSpacing = dimensionResource(R.dimen.display_pref_dialog_checkbox_spacing)

    // The backdrop fills the screen and dims it. Its clickable has no indication and its own
    // interaction source, so a tap outside the card dismisses the dialog without showing a ripple.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = SCRIM_ALPHA))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { onDismiss() }
            )
            // Dismiss on the B button or Back
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown &&
                    event.key.nativeKeyCode == android.view.KeyEvent.KEYCODE_BUTTON_B
                ) {
                    // onPreviewKeyEvent sees the event before the focused child does, so B
                    // dismisses even while a card or the button has focus. The check is on KeyDown
                    // only, so the matching KeyUp is not consumed here. Returning true stops the
                    // event from going any further.
                    onDismiss()
                    true
                } else if (event.type == KeyEventType.KeyDown &&
                    event.key.nativeKeyCode == android.view.KeyEvent.KEYCODE_BACK
                ) {
                    // Back is handled in the same way as B, so both keys end in the same onDismiss
                    // call.
                    onDismiss()
                    true
                } else {
                    // Any other key is passed on, so directional navigation and select still reach
                    // the focused control.
                    false
                }
            },
        contentAlignment = Alignment.Center
    ) {
        // Width is 85% of the space available, capped at the max-width resource. For example, on a
        // 1000dp-wide screen with a 600dp cap, 850dp is cut down to 600dp. The empty clickable
        // takes taps inside the card, so they do not fall through to the backdrop and dismiss the
        // dialog.
        Card(
            modifier = Modifier
                .widthIn(max = dialogMaxWidth)
                .fillMaxWidth(DIALOG_WIDTH_FRACTION)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { }
                ),
            shape = RoundedCornerShape(dialogShape),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface,
            )
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(dialogPadding),
                verticalArrangement = Arrangement.spacedBy(sectionSpacing),
                horizontalAlignment = Alignment.Start
            ) {
                // Title — left-aligned
                Text(
                    text = stringResource(R.string.display_preference_dialog_title),
                    style = MaterialTheme.typography.headlineSmall,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold
                )

                // Options as compact rectangular selection cards
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(cardSpacing),
                    verticalAlignment = Alignment.Top
                ) {
                    // Both cards use weight(1f), so they split the row's width equally after
                    // spacing. The focus requester comes before the focus-styling modifier in the
                    // chain.
                    DisplayChoiceCard(
                        label = stringResource(R.string.display_preference_primary),
                        icon = Icons.Filled.Monitor,
                        isSelected = selectedPreference == DisplayPreference.PRIMARY,
                        onClick = { selectedPreference = DisplayPreference.PRIMARY },
                        shape = RoundedCornerShape(cardShape),
                        modifier = Modifier
                            .weight(1f)
                            .focusRequester(primaryFocusRequester)
                            .settingsInteractiveFocus(
                                soundManager,
                                shape = RoundedCornerShape(cardShape),
                                focusStyle = SettingsControlFocusStyle.Detached,
                            ),
                    )
                    // This card has no focus requester, so it can be reached only by moving focus
                    // from another control.
                    DisplayChoiceCard(
                        label = stringResource(R.string.display_preference_secondary),
                        icon = Icons.Filled.Tv,
                        isSelected = selectedPreference == DisplayPreference.SECONDARY,
                        onClick = { selectedPreference = DisplayPreference.SECONDARY },
                        shape = RoundedCornerShape(cardShape),
                        modifier = Modifier
                            .weight(1f)
                            .settingsInteractiveFocus(
                                soundManager,
                                shape = RoundedCornerShape(cardShape),
                                focusStyle = SettingsControlFocusStyle.Detached,
                            ),
                    )
                }

                // Apply to platform checkbox in pill style
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .toggleable(
                            value = applyToPlatform,
                            onValueChange = { applyToPlatform = it },
                            role = Role.Checkbox
                        )
                        .settingsPillInteractiveFocus(
                            soundManager,
                            focusStyle = SettingsControlFocusStyle.Detached,
                        )
                        .padding(vertical = checkboxPadding),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(checkboxSpacing)
                ) {
                    // Passing null for onCheckedChange makes the Checkbox display-only. The row's
                    // toggleable handles clicks and reports the Checkbox role, so the row is a
                    // single focus stop.
                    Checkbox(
                        checked = applyToPlatform,
                        onCheckedChange = null
                    )
                    // platformName is filled into the string resource as its format argument.
                    Text(
                        text = stringResource(R.string.display_preference_apply_to_platform, platformName),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }

                // Confirm button
                SettingsFilledActionButton(
                    text = stringResource(android.R.string.ok),
                    onClick = { onConfirm(selectedPreference, applyToPlatform) },
                    soundManager = soundManager,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }

        // Wait one frame before focusing the primary option
        LaunchedEffect(Unit) {
            // Suspends until the next frame is produced, so the cards have been composed and laid
            // out before the focus request is made. The effect is keyed on Unit, so it runs once
            // each time the dialog enters composition.
            withFrameNanos { }
            primaryFocusRequester.requestFocus()
        }
    }
}

/**
 * Draws one selectable option card. The caller owns the selection, and this card only reflects
 * isSelected and forwards clicks to onClick.
 */
@Composable
private fun DisplayChoiceCard(
    label: String,
    icon: ImageVector,
    isSelected: Boolean,
    onClick: () -> Unit,
    shape: RoundedCornerShape,
    modifier: Modifier = Modifier,
) {
    // The three colors are chosen from the same flag so that each background stays paired with its
    // matching content color: primaryContainer with onPrimaryContainer when selected, and
    // surfaceVariant with onSurfaceVariant when not.
    val containerColor = if (isSelected) {
        MaterialTheme.colorScheme.primaryContainer
    } else {
        MaterialTheme.colorScheme.surfaceVariant
    }
    val borderColor = if (isSelected) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.outline
    }
    val contentColor = if (isSelected) {
        MaterialTheme.colorScheme.onPrimaryContainer
    } else {
        MaterialTheme.colorScheme.onSurfaceVariant
    }

    // The card's own onClick handles taps. The border switches both its width resource and its
    // color on selection, so a selected card stands out even when colors alone are hard to tell
    // apart.
    OutlinedCard(
        onClick = onClick,
        modifier = modifier,
        shape = shape,
        colors = CardDefaults.outlinedCardColors(
            containerColor = containerColor,
        ),
        border = BorderStroke(
            width = if (isSelected) dimensionResource(R.dimen.display_pref_dialog_selected_border)
                    else dimensionResource(R.dimen.display_pref_dialog_unselected_border),
            color = borderColor,
        ),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(dimensionResource(R.dimen.display_pref_dialog_card_padding)),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.display_pref_dialog_card_icon_spacing)),
        ) {
            // The icon uses the same content color as the label, and the label text also serves as
            // the icon's content description.
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(dimensionResource(R.dimen.display_pref_dialog_icon_size)),
                tint = contentColor,
            )
            // Only the selected card's label is bold, which adds a second cue beside the color
            // change.
            Text(
                text = label,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                color = contentColor,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * This is the share of the available width that the dialog card asks for before the max-width
 * resource caps it.
 */
private const val DIALOG_WIDTH_FRACTION = 0.85f
/**
 * The backdrop is black at 60% opacity, so the screen behind stays partly visible.
 */
private const val SCRIM_ALPHA = 0.6f
