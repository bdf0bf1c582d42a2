/*
 * Renders the theme apply sheet as a composable function object: calling it with a dismiss
 * callback lays out a title, a three-column grid of per-component toggle cards, a divider and a
 * hint footer. All state is held outside and passed in. The sheet supplies the theme name and
 * whether any component is checked. The submitted flag records that apply has already run, and
 * sheetHasFocus tracks focus inside the sheet for the focus guardian. The X-button shortcut and
 * the footer's Apply hint both run the same applyAndDismiss lambda, so one guard covers both
 * paths.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.view.KeyEvent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.domain.theme.SettingsGroup
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.input.ControllerPrompt
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.designsystem.adaptive.ContainerWidthDefaults
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.home.settings.SettingsButtonShortcutAction
import com.obnelia.launcher.ui.home.settings.settingsButtonShortcutActions
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel
import com.obnelia.launcher.ui.overlay.OverlayFocusGuardian
import com.obnelia.launcher.ui.overlay.OverlayHint
import com.obnelia.launcher.ui.overlay.OverlayHintFooter
import com.obnelia.launcher.ui.overlay.OverlayHintSide

/**
 * Apply-to sheet — title with the theme name + a [ApplyCardGrid] of
 * per-component cards + a [OverlayHintFooter] showing the dynamic
 * Apply / Cancel prompts.
 */
internal class ThemeApplySheetContent(
    private val sheet: ThemeHubViewModel.ApplySheetState,
    private val currentApply: State<() -> Unit>,
    private val applyPrompt: ControllerPrompt,
    private val sheetHasFocus: MutableState<Boolean>,
    private val firstCardFocus: FocusRequester,
    private val submitted: MutableState<Boolean>,
    private val soundManager: SoundManager,
    private val dialogWidth: Float,
    private val onToggleAppearance: (ThemeComponentType) -> Unit,
    private val onToggleSettings: (SettingsGroup) -> Unit,
    private val onToggleOverlays: () -> Unit,
    private val cancelPrompt: ControllerPrompt,
) : @Composable (() -> Unit) -> Unit {
    /**
     * Takes the dismiss callback as its only argument. Both Cancel and a successful Apply end by
     * calling it.
     */
    @Composable
    override fun invoke(requestDismiss: () -> Unit) {
        // OverlayFocusGuardian: the first card is the focus recovery target.
        OverlayFocusGuardian(true, sheetHasFocus.value, { firstCardFocus.safeRequestFocus() })

        // Apply — applies, then dismisses. Guarded so it can't fire twice.
        val applyAndDismiss = {
            if (!submitted.value && sheet.anyChecked) {
                // Setting submitted before running apply means a repeated press sees true and does
                // nothing. On the next composition it also disables the shortcut and drops the
                // Apply hint.
                submitted.value = true
                // Reads currentApply at press time, so the latest lambda held in the State runs,
                // not one captured when this block was built.
                currentApply.value.invoke()
                requestDismiss()
            }
        }
        // The enabled flag repeats the applyAndDismiss condition but is evaluated at composition.
        // The lambda still rechecks submitted and anyChecked when it fires. Only KEYCODE_BUTTON_X
        // is bound, with applyPrompt as its hint.
        val sheetShortcutActions = listOf(
            SettingsButtonShortcutAction(
                keyCodes = setOf(KeyEvent.KEYCODE_BUTTON_X),
                hintPrompt = applyPrompt,
                enabled = !submitted.value && sheet.anyChecked,
                onAction = applyAndDismiss,
            ),
        )

        // hasFocus is true when the column or any descendant, such as a card, holds focus. So
        // sheetHasFocus stays true while the user moves between cards, and the guardian only
        // refocuses the first card once focus leaves the sheet entirely.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { sheetHasFocus.value = it.hasFocus }
                .settingsButtonShortcutActions(sheetShortcutActions),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The theme name is formatted into the title string. The bottom padding uses its own
            // dimension, while the other three sides share the dialog padding.
            Text(
                text = stringResource(R.string.theme_apply_sheet_title, sheet.themeName),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.padding(
                    start = dimensionResource(R.dimen.app_drawer_dialog_padding),
                    end = dimensionResource(R.dimen.app_drawer_dialog_padding),
                    top = dimensionResource(R.dimen.app_drawer_dialog_padding),
                    bottom = dimensionResource(R.dimen.theme_apply_header_bottom_padding),
                ),
            )

            // Card content width is derived from the dialog width, dialog padding, row spacing and
            // card padding for three columns. weight(1f, fill = false) lets the grid take at most
            // the height left after the title, divider and footer, without stretching past its
            // content.
            ApplyCardGrid(
                sheet = sheet,
                soundManager = soundManager,
                cardContentWidthDp = applyCardContentWidthDp(
                    dialogWidthDp = dialogWidth,
                    dialogPaddingDp = dimensionResource(R.dimen.app_drawer_dialog_padding).value,
                    spacingDp = dimensionResource(R.dimen.theme_apply_row_spacing).value,
                    cardPaddingDp = dimensionResource(R.dimen.theme_apply_card_padding).value,
                    columns = 3,
                ),
                firstCardFocus = firstCardFocus,
                onToggleAppearance = onToggleAppearance,
                onToggleSettings = onToggleSettings,
                onToggleOverlays = onToggleOverlays,
                modifier = Modifier
                    .weight(1f, fill = false)
                    .padding(horizontal = dimensionResource(R.dimen.app_drawer_dialog_padding)),
            )

            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            // The A hint has no onClick and only labels the card toggle. Cancel is always present
            // and calls requestDismiss directly, leaving submitted unchanged.
            val hints = buildList {
                add(
                    OverlayHint(
                        prompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_A),
                        label = stringResource(R.string.theme_apply_toggle_hint),
                    )
                )
                add(
                    OverlayHint(
                        prompt = cancelPrompt,
                        label = stringResource(R.string.dialog_cancel),
                        onClick = requestDismiss,
                        side = OverlayHintSide.Trailing,
                    )
                )
                // Apply only offered once there's something to apply and it hasn't
                // been submitted yet — shown after Cancel.
                if (!submitted.value && sheet.anyChecked) {
                    add(
                        OverlayHint(
                            prompt = applyPrompt,
                            label = stringResource(R.string.theme_apply_action),
                            onClick = applyAndDismiss,
                            side = OverlayHintSide.Trailing,
                        )
                    )
                }
            }
            // The footer receives the hints in the order built above. Spacing and the
            // squeezed-width threshold come from shared resources and defaults.
            OverlayHintFooter(
                hints = hints,
                hintSpacing = dimensionResource(R.dimen.theme_footer_hint_spacing),
                compactThreshold = ContainerWidthDefaults.ThemeHintFooterSqueezed,
                modifier = Modifier.padding(
                    horizontal = dimensionResource(R.dimen.app_drawer_dialog_padding),
                    vertical = dimensionResource(R.dimen.theme_footer_vertical_padding),
                ),
            )
        }
    }
}
